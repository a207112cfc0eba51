package se.calrelix.venus.core.domain;

public enum VatAmount {
    SIX(0.06), TWELVE(0.12), TWENTYFIVE(0.25);
    private Double value;
    VatAmount(Double value) {
        this.value = value;
    }
    
    /**
     * Get the value. E.g. 0.12 for 12% VAT and so on.
     * @return
     */
    public Double getValue() {
        return value;
    }
    
    /**
     * If you have a gross amount and wants to calculate the VAT amount
     * then multiply that gross amount with the value retrieved from this
     * method.
     * 
     * @return The factor to multiply the gross amount with.
     */
    public Double getReverseValue() {
        // Gives the VAT share of a gross amount, rounded to four decimals. For 25%: 1/1.25 = 0.8,
        // 10000 - 8000 = 2000, giving 0.2. For 12%: 1/1.12 rounds to 8929, giving 0.1071.
        Long temp = 10000L - (Math.round(10000.0 * (1/(1 + value))));        
        return temp.doubleValue() / 10000.0;
    }    
    
    /**
     * Returns a factor to multiply with. 
     * <code>netAmount * getGrossCalculationFactor() = grossAmount</code>
     * 
     * @return
     */
    public Double getGrossCalculationFactor() {
        // For 25% the factor is 1.25, so a net 100 becomes a gross 125.
        return 1 + value;
    }
    
}
