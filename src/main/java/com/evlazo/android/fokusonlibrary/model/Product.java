/*
 * Describes a product entry as a mutable bean: operator and variant references, a product type, a
 * variant name, a start time and a count. equals and hashCode cover every field except id, so two
 * instances with different ids but identical content compare equal and collapse into one entry in
 * a hash-based set. toString does include id, so logged instances can still be told apart.
 */
package com.evlazo.android.fokusonlibrary.model;

public class Product {

	private long id;
	private String operatorRef;
	private long startTime;
	private long count;
	private String variantRef;
	private String productOperatorRef;
	/**
	 * The capitalised field name is kept as it stands. Its setter assigns it without "this."
	 * because the parameter name differs from the field only in case.
	 */
	private String ProductProductType;
	private String variantName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOperatorRef() {
		return operatorRef;
	}

	public void setOperatorRef(String operatorRef) {
		this.operatorRef = operatorRef;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getVariantRef() {
		return variantRef;
	}

	public void setVariantRef(String variantRef) {
		this.variantRef = variantRef;
	}

	public String getProductOperatorRef() {
		return productOperatorRef;
	}

	public void setProductOperatorRef(String productOperatorRef) {
		this.productOperatorRef = productOperatorRef;
	}

	public String getProductProductType() {
		return ProductProductType;
	}

	public void setProductProductType(String productProductType) {
		ProductProductType = productProductType;
	}

	public String getVariantName() {
		return variantName;
	}

	public void setVariantName(String variantName) {
		this.variantName = variantName;
	}

	@Override
	public String toString() {
		return "Product [id=" + id + ", operatorRef=" + operatorRef + ", startTime=" + startTime + ", count=" + count
				+ ", variantRef=" + variantRef + ", productOperatorRef=" + productOperatorRef + ", ProductProductType="
				+ ProductProductType + ", variantName=" + variantName + "]";
	}

	@Override
	public int hashCode() {
		// Seeds the hash with operatorRef's hash, or 0 if it is null, instead of a constant. The
		// rest then follows the 31-multiplier scheme, and id is never mixed in.
		int result = operatorRef != null ? operatorRef.hashCode() : 0;
		// Folds the long into an int by XORing its upper and lower 32 bits. For example, startTime
		// = 2^32 + 7 gives 7 ^ 1 = 6.
		result = 31 * result + (int) (startTime ^ (startTime >>> 32));
		result = 31 * result + (int) (count ^ (count >>> 32));
		result = 31 * result + (variantRef != null ? variantRef.hashCode() : 0);
		result = 31 * result + (productOperatorRef != null ? productOperatorRef.hashCode() : 0);
		result = 31 * result + (ProductProductType != null ? ProductProductType.hashCode() : 0);
		result = 31 * result + (variantName != null ? variantName.hashCode() : 0);
		return result;
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass, so only objects of exactly the same class can be equal.
		if (o == null || getClass() != o.getClass()) return false;

		Product product = (Product) o;

		// The two primitive fields are checked first, so a mismatch returns before any string
		// comparison runs.
		if (startTime != product.startTime) return false;
		if (count != product.count) return false;
		// Null-safe: null matches only null, and otherwise String.equals decides. The same form
		// repeats for the remaining string fields.
		if (operatorRef != null ? !operatorRef.equals(product.operatorRef) : product.operatorRef != null)
			return false;
		if (variantRef != null ? !variantRef.equals(product.variantRef) : product.variantRef != null) return false;
		if (productOperatorRef != null ? !productOperatorRef.equals(product.productOperatorRef) : product.productOperatorRef != null)
			return false;
		if (ProductProductType != null ? !ProductProductType.equals(product.ProductProductType) : product.ProductProductType != null)
			return false;
		if (variantName != null ? !variantName.equals(product.variantName) : product.variantName != null)
			return false;

		// Reached only when all seven compared fields match, which are exactly the fields hashCode
		// mixes.
		return true;
	}
}
