/*
 * Holds the five components of a test-identifier field. getField packs them into one Field in a
 * fixed order and setFiled unpacks a parsed Field by the same indices, so the order has to change
 * on both sides together.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

public class UniversalTestId
{
    private String universalTestId;
    private String testName;
    private String testIdType;
    private String testNumber;
    private String autoDiluitionFactor;

    public UniversalTestId()
    {
    }

    /**
     * Leaves autoDiluitionFactor null; only its setter or setFiled fills it.
     */
    public UniversalTestId( String universalTestId, String testName, String testIdType, String testNumber )
    {
        this.universalTestId = universalTestId;
        this.testName = testName;
        this.testIdType = testIdType;
        this.testNumber = testNumber;
    }

    public void setUniversalTestId( String universalTestId )
    {
        this.universalTestId = universalTestId;
    }

    public void setTestName( String testName )
    {
        this.testName = testName;
    }

    public void setTestIdType( String testIdType )
    {
        this.testIdType = testIdType;
    }

    public void setTestNumber( String testNumber )
    {
        this.testNumber = testNumber;
    }

    public String getAutoDiluitionFactor()
    {
        return autoDiluitionFactor;
    }

    public void setAutoDiluitionFactor( String autoDiluitionFactor )
    {
        this.autoDiluitionFactor = autoDiluitionFactor;
    }

    
    public String getUniversalTestId()
    {
        return universalTestId;
    }

    public String getTestName()
    {
        return testName;
    }

    public String getTestIdType()
    {
        return testIdType;
    }

    public String getTestNumber()
    {
        return testNumber;
    }

    public Field getField()
    {
        // Component order 0 to 4 is universalTestId, testName, testIdType, testNumber,
        // autoDiluitionFactor, matching the indices read in setFiled.
        return new Field( universalTestId, testName, testIdType, testNumber, autoDiluitionFactor );
    }

    public void setFiled( Field field )
    {
        // Overwrites all five values, including ones the parsed field does not carry; what
        // getComponent returns for a missing index decides their new value.
        this.universalTestId = field.getComponent( 0 );
        this.testName = field.getComponent( 1 );
        this.testIdType = field.getComponent( 2 );
        this.testNumber = field.getComponent( 3 );
        this.autoDiluitionFactor = field.getComponent( 4 );
    }
}
