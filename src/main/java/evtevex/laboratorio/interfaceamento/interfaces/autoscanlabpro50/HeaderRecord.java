/*
 * Header "H" record of the Autoscan protocol. Each constant's value and quoting flags are fixed,
 * and the declaration order is the output order. Passed to QueryRecord.getRecord, the constants
 * give "H","","","LabPro","5.00",",","""","N","","18",15,"Y","","".
 */
package evtevex.laboratorio.interfaceamento.interfaces.autoscanlabpro50;

enum HeaderRecord implements QueryRecord
{
     /**
      * The record id is quoted here, while the P, B and L records write theirs bare.
      */
     RECORD_ID                      ( "H", true,  true  ),
     SITE_NAME                      ( "",  true,  true  ),
     NOT_USED                       ( "",  true,  true  ),
     INTERFACE_NAME                 ( "LabPro", true,  true  ),
     VERSON_NUMBER                      ("5.00", true,  true  ),
     FIELD_DELIMITER                ( ",", true,  true  ),
     /**
      * The value is itself two quote characters, so with its own quotes the field is written as
      * four quote characters.
      */
     STRING_DELIMITER               ( "\"\"", true,  true  ),
     DELIMIT_FLAG                   ( "N", true,  true  ),
     CHECKSUM_TYPE                  ( "",  true,  true  ),
     PROTOCOL_TYPE                  ( "18", true,  true  ),
     /**
      * This is the only header field written without quotes.
      */
     TIMEOUT_PERIOD                 ( "15", false, false ),
     NULL_FIELDS                    ( "Y", true,  true  ),
     NOT_USED_2                     ( "",  true,  true  ),
     RESERVED                       ( "",  true,  true  );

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

    HeaderRecord(String valor, boolean aspasPrefixo, boolean aspasSufixo) {
        this.valor = valor;
        this.aspasPrefixo = aspasPrefixo;
        this.aspasSufixo = aspasSufixo;
    }
}
