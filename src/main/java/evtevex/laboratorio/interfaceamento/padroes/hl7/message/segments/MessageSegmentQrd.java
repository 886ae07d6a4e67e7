/*
 * Holds the values of a QRD segment and converts them to and from arrays of strings. setFields
 * reads entries 1 to 12 of an incoming array into typed fields, parsing the two dates with the
 * pattern yyyyMMddHHmmss and the query id as an integer. getFields writes the same twelve values
 * back starting at index 0, turning the dates and the id back into text and leaving null for any
 * value that is unset.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;
import evtevex.util.Funcoes;

import java.util.Date;

/**
 * Segmento QRD - <br/>
 * Classe para representar o segmento <b>QRD</b> de uma mensagem HL7.
 */
public class MessageSegmentQrd implements MessageSegment {

    // AtributoS
    private Date queryDate;
    private String queryFormatCode;
    private String queryPriority;
    /**
     * Read from decimal text and written back as decimal text; stays null until setFields sees a
     * non-empty value or the setter is called.
     */
    private Integer queryId;
    private String deferredResponseType;
    private Date deferredResponseDate;
    private String quantityLimitedRequest;
    private String whoSubjectFilter;
    private String whatSubjectFilter;
    private String whatDepartamentDataCode;
    private String whatDataCodeValueQual;
    private String queryResultsLevel;

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.QRD;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public String getQueryFormatCode() {
        return queryFormatCode;
    }

    public void setQueryFormatCode(String queryFormatCode) {
        this.queryFormatCode = queryFormatCode;
    }

    public String getQueryPriority() {
        return queryPriority;
    }

    public void setQueryPriority(String queryPriority) {
        this.queryPriority = queryPriority;
    }

    public Integer getQueryId() {
        return queryId;
    }

    public void setQueryId(Integer queryId) {
        this.queryId = queryId;
    }

    public String getDeferredResponseType() {
        return deferredResponseType;
    }

    public void setDeferredResponseType(String deferredResponseType) {
        this.deferredResponseType = deferredResponseType;
    }

    public Date getDeferredResponseDate() {
        return deferredResponseDate;
    }

    public void setDeferredResponseDate(Date deferredResponseDate) {
        this.deferredResponseDate = deferredResponseDate;
    }

    public String getQuantityLimitedRequest() {
        return quantityLimitedRequest;
    }

    public void setQuantityLimitedRequest(String quantityLimitedRequest) {
        this.quantityLimitedRequest = quantityLimitedRequest;
    }

    public String getWhoSubjectFilter() {
        return whoSubjectFilter;
    }

    public void setWhoSubjectFilter(String whoSubjectFilter) {
        this.whoSubjectFilter = whoSubjectFilter;
    }

    public String getWhatSubjectFilter() {
        return whatSubjectFilter;
    }

    public void setWhatSubjectFilter(String whatSubjectFilter) {
        this.whatSubjectFilter = whatSubjectFilter;
    }

    public String getWhatDepartamentDataCode() {
        return whatDepartamentDataCode;
    }

    public void setWhatDepartamentDataCode(String whatDepartamentDataCode) {
        this.whatDepartamentDataCode = whatDepartamentDataCode;
    }

    public String getWhatDataCodeValueQual() {
        return whatDataCodeValueQual;
    }

    public void setWhatDataCodeValueQual(String whatDataCodeValueQual) {
        this.whatDataCodeValueQual = whatDataCodeValueQual;
    }

    public String getQueryResultsLevel() {
        return queryResultsLevel;
    }

    public void setQueryResultsLevel(String queryResultsLevel) {
        this.queryResultsLevel = queryResultsLevel;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        // Entry i here holds the value that setFields reads from entry i+1, so index 0 is the
        // query date and index 11 the results level. A null date or id gives a null entry rather
        // than text.
        String[] fields = {
                getQueryDate() != null ? Funcoes.formataData("yyyyMMddHHmmss", getQueryDate()) : null,
                getQueryFormatCode(),
                getQueryPriority(),
                getQueryId() != null ? String.valueOf(getQueryId()) : null,
                getDeferredResponseType(),
                getDeferredResponseDate() != null ? Funcoes.formataData("yyyyMMddHHmmss", getDeferredResponseDate())
                        : null,
                getQuantityLimitedRequest(),
                getWhoSubjectFilter(),
                getWhatSubjectFilter(),
                getWhatDepartamentDataCode(),
                getWhatDataCodeValueQual(),
                getQueryResultsLevel()
        };
        return fields;
    }

    /**
     * Preenche o objeto com os valor dos campo do segmento, a partir de um array de valores.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {

        // Only values of at least 14 characters are parsed, so an empty or shorter value leaves
        // queryDate as it was instead of clearing it. The entry must not be null, since length()
        // is called on it.
        if (fields[1].length() >= 14) {
            setQueryDate(Funcoes.getData("yyyyMMddHHmmss", fields[1]));
        }

        setQueryFormatCode(fields[2]);
        setQueryPriority(fields[3]);

        // A non-empty value must be a decimal integer: for example, "42" becomes 42, while other
        // text makes Integer.valueOf throw NumberFormatException. An empty value keeps the
        // previous id.
        if (!fields[4].isEmpty()) {
            setQueryId(Integer.valueOf(fields[4]));
        }

        setDeferredResponseType(fields[5]);

        // Same rule as the query date: a value shorter than 14 characters leaves
        // deferredResponseDate unchanged, and a null entry fails on length().
        if (fields[6].length() >= 14) {
            setDeferredResponseDate(Funcoes.getData("yyyyMMddHHmmss", fields[6]));
        }

        setQuantityLimitedRequest(fields[7]);
        setWhoSubjectFilter(fields[8]);
        setWhatSubjectFilter(fields[9]);
        setWhatDepartamentDataCode(fields[10]);
        setWhatDataCodeValueQual(fields[11]);

        // Entries 1 to 11 are read unconditionally, so the array needs at least 12 entries. Index
        // 0 is never read, and the results level at index 12 is read only when present.
        if (fields.length >= 13) {
            setQueryResultsLevel(fields[12]);
        }
    }

}
