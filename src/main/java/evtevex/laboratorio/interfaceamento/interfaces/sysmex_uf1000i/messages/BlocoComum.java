/*
 * Parses the fixed header that each incoming block starts with, reading every field at its offset
 * in one message string. Index 0 is not read, so the header covers indices 1 to 47, and SIZE marks
 * where subclasses begin reading their own fields. The setters let callers overwrite any parsed
 * value.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages;

public class BlocoComum {
    /**
     * End offset of the header. The field widths 1+1+2+2+2+4+20+1+8+1+5 add up to 47, which,
     * starting after index 0, ends at 48.
     */
    public static final int SIZE = 48;
    private String textDistinctionCode1;
    private String textDistinctionCode2;
    private String textDistinctionCode3;
    private Integer blockNumber;
    private Integer totalNumberOfBlocks;
    private String communicationProtocolVersion;
    private String analiyzerModel;
    private String caret1;
    private String psCode;
    private String caret2;
    private String analyzerSerialNumber;

    /**
     * Throws StringIndexOutOfBoundsException if the message has fewer than 48 characters.
     */
    public BlocoComum(String message) {
        // Each field is read as substring(inicio, pos) after pos is advanced by the field's width,
        // so every field starts where the previous one ended.
        int pos = 1;

        int inicio = pos;
        pos++;
        // Index 0 belongs to no field; the first field is the single character at index 1.
        textDistinctionCode1=message.substring(1,pos);

        inicio = pos;
        pos++;
        textDistinctionCode2=message.substring(inicio,pos);

        inicio = pos;
        pos += 2;
        textDistinctionCode3=message.substring(inicio,pos);

        inicio = pos;
        pos += 2;
        // The block number and the total are two digits each, at indices 5-6 and 7-8.
        // Integer.parseInt throws NumberFormatException on text such as " 1".
        blockNumber=Integer.parseInt(message.substring(inicio,pos));

        inicio = pos;
        pos += 2;
        totalNumberOfBlocks=Integer.parseInt(message.substring(inicio,pos));

        inicio = pos;
        pos += 4;
        communicationProtocolVersion=message.substring(inicio,pos);

        inicio = pos;
        pos += 20;
        // The model takes 20 characters, indices 13 to 32, and is kept untrimmed with any padding
        // it has.
        analiyzerModel=message.substring(inicio,pos);

        inicio = pos;
        pos += 1;
        caret1=message.substring(inicio,pos);

        inicio = pos;
        pos += 8;
        psCode=message.substring(inicio,pos);

        inicio = pos;
        pos += 1;
        caret2=message.substring(inicio,pos);

        inicio = pos;
        pos += 5;
        // The serial number, at indices 43 to 47, is the last header field.
        analyzerSerialNumber=message.substring(inicio,pos);
    }

    public String getTextDistinctionCode1() {
        return textDistinctionCode1;
    }

    public void setTextDistinctionCode1(String textDistinctionCode1) {
        this.textDistinctionCode1 = textDistinctionCode1;
    }

    public String getTextDistinctionCode2() {
        return textDistinctionCode2;
    }

    public void setTextDistinctionCode2(String textDistinctionCode2) {
        this.textDistinctionCode2 = textDistinctionCode2;
    }

    public String getTextDistinctionCode3() {
        return textDistinctionCode3;
    }

    public void setTextDistinctionCode3(String textDistinctionCode3) {
        this.textDistinctionCode3 = textDistinctionCode3;
    }

    public Integer getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(Integer blockNumber) {
        this.blockNumber = blockNumber;
    }

    public Integer getTotalNumberOfBlocks() {
        return totalNumberOfBlocks;
    }

    public void setTotalNumberOfBlocks(Integer totalNumberOfBlocks) {
        this.totalNumberOfBlocks = totalNumberOfBlocks;
    }

    public String getCommunicationProtocolVersion() {
        return communicationProtocolVersion;
    }

    public void setCommunicationProtocolVersion(String communicationProtocolVersion) {
        this.communicationProtocolVersion = communicationProtocolVersion;
    }

    public String getAnaliyzerModel() {
        return analiyzerModel;
    }

    public void setAnaliyzerModel(String analiyzerModel) {
        this.analiyzerModel = analiyzerModel;
    }

    public String getCaret1() {
        return caret1;
    }

    public void setCaret1(String caret1) {
        this.caret1 = caret1;
    }

    public String getPsCode() {
        return psCode;
    }

    public void setPsCode(String psCode) {
        this.psCode = psCode;
    }

    public String getCaret2() {
        return caret2;
    }

    public void setCaret2(String caret2) {
        this.caret2 = caret2;
    }

    public String getAnalyzerSerialNumber() {
        return analyzerSerialNumber;
    }

    public void setAnalyzerSerialNumber(String analyzerSerialNumber) {
        this.analyzerSerialNumber = analyzerSerialNumber;
    }
}
