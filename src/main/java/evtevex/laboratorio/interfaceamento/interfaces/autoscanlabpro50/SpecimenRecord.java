/*
 * Specimen "B" record of the Autoscan protocol, serialized in declaration order by
 * QueryRecord.getRecord. specimenRecordValues writes five arguments into the shared enum
 * constants, where they stay until the next call. Call it before serializing. Every other field
 * keeps its declared default, such as status "F", comment count "0" and free text "N". After
 * specimenRecordValues("123", "P1", "URC", true, d), the line begins B,"L","123","P1",,,"URC","",Y
 * and continues with d unquoted.
 */
package evtevex.laboratorio.interfaceamento.interfaces.autoscanlabpro50;

enum SpecimenRecord implements QueryRecord
{
     RECORD_ID                       ( "B", false, false ),
     RECORD_SEQUENCE                 ( "L", true,  true  ),
     SPECIMEN_NUMBER                 ( "", true,  true  ),
     PATIENT_ID                      ( "", true,  true  ),
     REQUESTING_CODE                 ( "", false, false ),
     REQUESTING_DESCRIPTION          ( "", false, false ),
     SOURCE_CODE                     ( "", true,  true  ),
     SOURCE_DESCRIPTION              ( "", true,  true  ),
     /**
      * Stays empty, and is written as an empty unquoted field, until specimenRecordValues sets it
      * to Y or N.
      */
     URINE_FLAG                      ( "", false, false ),
     DATE_SPECIMEN_COLLECTED         ( "", false, false ),
     TIME_SPECIMEN_COLLECTED         ( "", false, false ),
     REQUEST_DATE                    ( "", false, false ),
     RECEIVE_DATE                    ( "", false, false ),
     RECEIVE_TIME                    ( "", false, false ),
     NOT_USED_1                      ( "", false, false ),
     NOT_USED_2                      ( "", false, false ),
     SPECIMEN_STATUS                 ( "F", false, false ),
     NUMBER_SPECIMEN_COMMENT         ( "0", false, false ),
     SPECIMEN_FREE_TEXT              ( "N", false, false ),
     WARD_OF_ISOLATION_CODE          ( "", false, false ),
     WARD_OF_ISOLATION_DESCRIPTION   ( "", false, false ),
     TECH_ID_CODE                    ( "", false, false ),
     TECH_DESCRIPTION                ( "", false, false ),
     NOT_USED                        ( "", false, false );

     private String valor;
     private boolean aspasPrefixo;
     private boolean aspasSufixo;

    @Override
    public String getValor() {
        return valor;
    }

    @Override
    public boolean temAspasPrefixo() {
        return aspasPrefixo;
    }

    @Override
    public boolean temAspasSufixo() {
        return aspasSufixo;
    }

    SpecimenRecord(String valor, boolean aspasPrefixo, boolean aspasSufixo) {
        this.valor = valor;
        this.aspasPrefixo = aspasPrefixo;
        this.aspasSufixo = aspasSufixo;
    }

    /**
     * Values are stored exactly as given. dateAmostra is not reformatted, so callers must pass it
     * already in the protocol's format.
     */
    public static void specimenRecordValues(String specimenNumber, String pacienteId, String abriciacaoMaterial, boolean isUrina, String dateAmostra) {
        SpecimenRecord.SPECIMEN_NUMBER.valor = specimenNumber;
        SpecimenRecord.PATIENT_ID.valor = pacienteId;
        SpecimenRecord.SOURCE_CODE.valor = abriciacaoMaterial;
        // The boolean becomes the single letter written unquoted in the record: true gives "Y" and
        // false gives "N".
        SpecimenRecord.URINE_FLAG.valor = isUrina ? "Y" : "N";
        SpecimenRecord.DATE_SPECIMEN_COLLECTED.valor = dateAmostra;

    }
}
