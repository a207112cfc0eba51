package se.calrelix.venus.base.model;

/**
 * A label with its amount. Heading rows have a null amount.
 */
public class LabeledAmount
{
    private final String label;
    private final Double amount;

    public LabeledAmount(String label, Double amount)
    {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel()
    {
        return label;
    }

    public Double getAmount()
    {
        return amount;
    }
}
