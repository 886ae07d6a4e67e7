/*
 * Holds the values of a QRF segment and converts them to and from arrays of strings. setFields
 * copies entries 1 to 9 of an incoming array into the fields, parsing the start and end dates with
 * the pattern yyyyMMddHHmmss. getFields writes the nine values back starting at index 0,
 * formatting the dates with the same pattern and leaving null for unset ones.
 */
package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;
import evtevex.util.Funcoes;

import java.util.Date;

/**
 * Segmento QRF - <br/>
 * Classe para representar o segmento <b>QRF</b> de uma mensagem HL7.
 */
public class MessageSegmentQrf implements MessageSegment {

    private String whereSubjectFilter;
    /**
     * Start and end of the data period; setFields sets each only from a parsed value of at least
     * 14 characters.
     */
    private Date whenDataStart;
    private Date whenDataEnd;
    private String whatUserQualifier;
    private String otherQRYSubjectFilter;
    private String whichDateQualifier;
    private String whichDateStatusQualifier;
    private String dateSelectionQualifier;
    private String whenQualityTimingQualifier;

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.QRF;
    }

    public String getWhereSubjectFilter() {
        return whereSubjectFilter;
    }

    public void setWhereSubjectFilter(String whereSubjectFilter) {
        this.whereSubjectFilter = whereSubjectFilter;
    }

    public Date getWhenDataStart() {
        return whenDataStart;
    }

    public void setWhenDataStart(Date whenDataStart) {
        this.whenDataStart = whenDataStart;
    }

    public Date getWhenDataEnd() {
        return whenDataEnd;
    }

    public void setWhenDataEnd(Date whenDataEnd) {
        this.whenDataEnd = whenDataEnd;
    }

    public String getWhatUserQualifier() {
        return whatUserQualifier;
    }

    public void setWhatUserQualifier(String whatUserQualifier) {
        this.whatUserQualifier = whatUserQualifier;
    }

    public String getOtherQRYSubjectFilter() {
        return otherQRYSubjectFilter;
    }

    public void setOtherQRYSubjectFilter(String otherQRYSubjectFilter) {
        this.otherQRYSubjectFilter = otherQRYSubjectFilter;
    }

    public String getWhichDateQualifier() {
        return whichDateQualifier;
    }

    public void setWhichDateQualifier(String whichDateQualifier) {
        this.whichDateQualifier = whichDateQualifier;
    }

    public String getWhichDateStatusQualifier() {
        return whichDateStatusQualifier;
    }

    public void setWhichDateStatusQualifier(String whichDateStatusQualifier) {
        this.whichDateStatusQualifier = whichDateStatusQualifier;
    }

    public String getDateSelectionQualifier() {
        return dateSelectionQualifier;
    }

    public void setDateSelectionQualifier(String dateSelectionQualifier) {
        this.dateSelectionQualifier = dateSelectionQualifier;
    }

    public String getWhenQualityTimingQualifier() {
        return whenQualityTimingQualifier;
    }

    public void setWhenQualityTimingQualifier(String whenQualityTimingQualifier) {
        this.whenQualityTimingQualifier = whenQualityTimingQualifier;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        // Entry i holds what setFields reads from entry i+1. A segment with all nine values set
        // yields a 9-element array, with the where filter at index 0 and the timing qualifier at
        // index 8.
        String[] fields = {
                getWhereSubjectFilter(),
                getWhenDataStart() != null ? Funcoes.formataData("yyyyMMddHHmmss", getWhenDataStart()) : null,
                getWhenDataEnd() != null ? Funcoes.formataData("yyyyMMddHHmmss", getWhenDataEnd()): null,
                getWhatUserQualifier(),
                getOtherQRYSubjectFilter(),
                getWhichDateQualifier(),
                getWhichDateStatusQualifier(),
                getDateSelectionQualifier(),
                getWhenQualityTimingQualifier()
        };
        return fields;
    }

    /**
     * Preenche o objeto com os valor dos campo do segmento, a partir de um array de valores.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {

        // Every entry from 1 to 9 is read without a length check, so the array needs at least 10
        // entries or an ArrayIndexOutOfBoundsException is thrown. Index 0 is not read.
        setWhereSubjectFilter(fields[1]);

        // Shorter values, including empty ones, leave the start date unchanged rather than setting
        // it to null. The entry must be non-null because length() is called on it.
        if (fields[2].length() >= 14) {
            setWhenDataStart(Funcoes.getData("yyyyMMddHHmmss", fields[2]));
        }

        // Same rule for the end date: it is parsed only at 14 or more characters, otherwise the
        // previous value stays.
        if (fields[3].length() >= 14) {
            setWhenDataEnd(Funcoes.getData("yyyyMMddHHmmss", fields[3]));
        }

        // The remaining qualifiers are copied as text without checks, so empty strings are stored
        // as they are.
        setWhatUserQualifier(fields[4]);
        setOtherQRYSubjectFilter(fields[5]);
        setWhichDateQualifier(fields[6]);
        setWhichDateStatusQualifier(fields[7]);
        setDateSelectionQualifier(fields[8]);
        setWhenQualityTimingQualifier(fields[9]);
    }

}
