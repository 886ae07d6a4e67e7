/*
 * Element names for a Shift result-export query. getTag adds the "shif:" prefix on every call, so
 * SENHA yields "shif:Senha", while the stored tag never holds the prefix.
 */
package evtevex.laboratorio.util.parsers.shift;

public enum CamposXmlConsultaShift {

    EXPORTARESULTADO("ExportaResultado"),
    IDLABORATORIO("IdLaboratorio"),
    SENHA("Senha"),
    DATAINICIAL("DataInicial"),
    DATAFINAL("DataFinal"),
    HORAINICIAL("HoraInicial"),
    HORAFINAL("HoraFinal"),
    CODPEDIDO("CodigoPedido"),
    CODAMOSTRA("CodigoAmostra");

    private String tag;

    CamposXmlConsultaShift(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return "shif:" + this.tag;
    }

}
