/*
 * Holds one string constant whose value matches the application id in the build configuration.
 */
package client.provider;

public class PackageDefinition {

    public static final String PACKAGE_DEFINITION = "com.boingo.broadband";
}
