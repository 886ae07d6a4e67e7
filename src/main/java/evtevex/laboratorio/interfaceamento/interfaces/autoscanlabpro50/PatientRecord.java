/*
 * Patient "P" record of the Autoscan protocol, serialized in declaration order by
 * QueryRecord.getRecord. patientRecordValues writes its arguments straight into five of the enum
 * constants. Those constants are single JVM-wide instances, so the values stay in place for every
 * later serialization until the next call overwrites them. Fill the values first, then serialize.
 * Fields that are never filled keep their declared defaults, such as "N" for free text and "0" for
 * the comment count.
 */
package evtevex.laboratorio.interfaceamento.interfaces.autoscanlabpro50;

import evtevex.util.Funcoes;

enum PatientRecord implements QueryRecord
{
     RECORD_ID                    ( "P", false, false ),
     RECORD_SEQUENCE              ( "L", true,  true  ),
     PATIENT_ID                   ( "", true,  true  ),
     PATIENT_LAST_NAME            ( "", true,  true  ),
     PATIENT_FIRST_NAME           ( "", true,  true  ),
     DATE_OF_BIRTH                ( "", false,  false  ),
     GENDER                       ( "", false,  false  ),
     NOT_USED                     ( "", false,  false  ),
     ADMIT_DATE                   ( "", false,  false  ),
     DISCHARGE_DATE               ( "", false,  false  ),
     ROOM_NUMBER                  ( "", false,  false  ),
     ATTENDING_CODE               ( "", false,  false  ),
     ATTENDING_DESCRIPTION        ( "", false,  false  ),
     PATIENT_WARD_CODE            ( "", false,  false  ),
     PATIENT_WARD_DESCRIPTION     ( "", false,  false  ),
     SERVICE_CODE                 ( "", false,  false  ),
     SERVICE_DESCRIPTION          ( "", false,  false  ),
     INSTITUTION_CODE             ( "", true,  true  ),
     INSTITUTION_DESCRIPTION      ( "", false,  false  ),
     PATIENT_FREE_TEXT            ( "N", false,  false  ),
     DOB_FLAG                     ( "", false,  false  ),
     ADMIT_STATUS                 ( "", false,  false  ),
     NOT_USED_1                   ( "", false,  false  ),
     NUMBER_PATIENT_COMMENT       ( "0", false,  false  ),
     ADMISSION_NUMBER             ( "", false,  false  );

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

    PatientRecord() {}

    PatientRecord(String valor, boolean aspasPrefixo, boolean aspasSufixo) {
        this.valor = valor;
        this.aspasPrefixo = aspasPrefixo;
        this.aspasSufixo = aspasSufixo;
    }

    /**
     * A null nomeCompleto throws NullPointerException at the split. The whole shortened name goes
     * into PATIENT_FIRST_NAME, and PATIENT_LAST_NAME keeps its declared value.
     */
    public static void patientRecordValues(String idPaciente, String nomeCompleto, String dataNascimento, String sexo, String destino) {
        // Splitting on a single space means repeated spaces give empty words. They add no
        // characters to the length check.
        String[] nome = nomeCompleto.split(" ");
        StringBuilder nomeTratado = new StringBuilder();
        // Mantém a primeira palavra e acrescenta as seguintes enquanto o nome couber em 32 caracteres
        for (String n: nome) {

            // While the builder is empty, the word is added without a leading space, so the first
            // word is kept whatever its length. A word too long to fit is skipped, but a shorter
            // later word can still be added. At 30 characters, "SILVA" (30+5) is dropped and "DE"
            // (30+2=32) is appended.
            if (Funcoes.textoVazio(nomeTratado.toString())) {
                nomeTratado.append(n);
            } else if (nomeTratado.length() + n.length() <= 32) nomeTratado.append(" ").append(n);
        }

        // These assignments change shared enum state, not a copy, so every caller serializing
        // PatientRecord sees them.
        PatientRecord.PATIENT_ID.valor = idPaciente;
        PatientRecord.PATIENT_FIRST_NAME.valor = nomeTratado.toString();
        PatientRecord.DATE_OF_BIRTH.valor = dataNascimento;
        PatientRecord.GENDER.valor = sexo;
        PatientRecord.INSTITUTION_CODE.valor = destino;
    }
}
