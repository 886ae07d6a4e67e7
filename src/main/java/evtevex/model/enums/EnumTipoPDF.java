/*
 * Pairs each PDF key with the name of the requisition field that holds that PDF. Both lookups scan
 * the constants by key and return "" when none matches.
 */
package evtevex.model.enums;

public enum EnumTipoPDF {

    PDF_PACIENTE("pdfPaciente","pacienteRequisicaoPdf"),
    PDF_MEDICO("pdfMedico","medicoRequisicaoPdf"),
    PDF_CONVENIO("pdfConvenio","convenioRequisicaoPdf"),
    PDF_DESTINO("pdfDestino","destinoRequisicaoPdf"),
    PDF_FISCAO("pdfFiscal","fiscalRequisicaoPdf"),
    PDF_RESPONSAVEL("pdfResponsavel","responsavelRequisicaoPdf");

    private String pdfCampo = "";

    private String campoRequisicaoPdf = "";

    EnumTipoPDF(String pdfCampo, String campoRequisicaoPdf) {
        this.pdfCampo = pdfCampo;
        this.campoRequisicaoPdf = campoRequisicaoPdf;
    }

    /**
     * Returns the argument itself when it is a known key, so the call only checks membership:
     * "pdfMedico" gives "pdfMedico", and "pdfX" gives "".
     */
    public static String getPdfCampo(String pdfCampo) {
      String campoPDF = "";
        for(EnumTipoPDF es : EnumTipoPDF.values()) {
            if (pdfCampo.equals(es.pdfCampo)) {
                campoPDF = es.pdfCampo;
                break;
            }
        }
        return campoPDF;
    }

    // Maps a pdfCampo key to its matching requisition field name
    public static String getCampoRequisicaoPdf(String campoRequisicaoPdf) {
        String requisicaoPdfCampo = "";
        for(EnumTipoPDF es : EnumTipoPDF.values()) {
            // The argument is matched against pdfCampo, so "pdfDestino" yields
            // "destinoRequisicaoPdf", while "destinoRequisicaoPdf" itself yields "".
            if (campoRequisicaoPdf.equals(es.pdfCampo)) {
                requisicaoPdfCampo = es.campoRequisicaoPdf;
                break;
            }
        }
        return requisicaoPdfCampo;
    }
}
