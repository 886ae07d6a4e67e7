/*
 * Holds one result value and its flag, plus a list of sample flags that grows one at a time
 * through addSampleFlag. userCode stays null until setUserCode is called.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens;

import java.util.ArrayList;
import java.util.List;

public class ChemistryResult
{
    private String result;
    private String flag;
    private List<String> sampleFlags;
    private String userCode;

    public ChemistryResult(String result, String flag)
    {
        this.result = result;
        this.flag = flag;
        sampleFlags = new ArrayList();
    }

    public void addSampleFlag(String sampleFlag)
    {
        sampleFlags.add(sampleFlag);
    }

    /**
     * @return the result
     */
    public String getResult()
    {
        return result;
    }

    /**
     * @return the flag
     */
    public String getFlag()
    {
        return flag;
    }

    /**
     * Returns the internal list itself, so any change a caller makes to it shows up in this
     * object.
     */
    public List<String> getSampleFlags()
    {
        return sampleFlags;
    }

    /**
     * @return the userCode
     */
    public String getUserCode()
    {
        return userCode;
    }

    /**
     * @param userCode the userCode to set
     */
    public void setUserCode(String userCode)
    {
        this.userCode = userCode;
    }

    @Override
    public String toString()
    {
        // Leaves out sampleFlags and userCode, so two results that differ only there print the
        // same.
        return getClass().getSimpleName() + "[result: " + result + "; flag: " + flag + "]";
    }

}
