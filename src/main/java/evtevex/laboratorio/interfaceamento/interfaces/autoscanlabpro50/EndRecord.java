/*
 * Closing "L" record for the Autoscan text protocol. The order of the constants is the field order
 * that QueryRecord.getRecord writes. Each constant carries a fixed value and its quoting flags,
 * and no setter exists, so getRecord(EndRecord.values()) always yields L,"L","Y","0".
 */
package evtevex.laboratorio.interfaceamento.interfaces.autoscanlabpro50;

enum EndRecord implements QueryRecord
{
     /**
      * The record type is written without quotes. Every later field is quoted.
      */
     RECORD_ID                    ( "L", false, false ),
     RECORD_SEQUENCE              ( "L", true,  true  ),
     END_OF_TRANSMISSION_FLAG     ( "Y", true,  true  ),
     ERROR_RETURN_CODE            ( "0", true,  true  );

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

    EndRecord(String valor, boolean aspasPrefixo, boolean aspasSufixo) {
        this.valor = valor;
        this.aspasPrefixo = aspasPrefixo;
        this.aspasSufixo = aspasSufixo;
    }
}
