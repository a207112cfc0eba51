package se.calrelix.venus.accounting.model.support;

/**
 * Objekt som kan jämföra sig med andra {@code VoucherId}-objekt, så att
 * {@code Voucher}-objekt kan sorteras efter /serieetikett/ + /löpnummer/.
 */
public class VoucherId implements Comparable<VoucherId>
{
    private final String series;
    private final Integer number;

    public VoucherId(String series, int number)
    {
        this.series = series;
        this.number = Integer.valueOf(number);
    }

    @Override
    public int compareTo(VoucherId t)
    {
        // The series label decides first, compared as plain strings. The number only breaks ties,
        // so "A 10" sorts before "B 2", and within a series 2 sorts before 10.
        int diff = series.compareTo(t.series);
        if (diff != 0)
        {
            return diff;
        }
        return number.compareTo(t.number);
    }

    @Override
    public String toString()
    {
        return series + " " + number;
    }
    
}
