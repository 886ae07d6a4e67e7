/*
 * Splits a tube label into branch (filial), requisition and container parts, with the field widths
 * taken from ParametrosGerais. The label constructor uses fixed positions only when grouping is
 * enabled, the label has exactly the configured length and RecepcaoUtil finds at least one guide.
 * Otherwise it asks DescritorCodigoEtiqueta, and falls back to empty strings when that returns
 * null. The other constructors take the parts directly, and getTubo joins them again.
 */
package evtevex.laboratorio.interfaceamento.util;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;

public class DadosEtiqueta {

    private final String filial;
    private final String recipiente;
    private final String requisicao;
    private final String exame;

    /**
     * With widths 2, 6 and 2, the label "0112345699" gives filial "01", requisicao "123456" and
     * recipiente "99". exame is always empty here.
     */
    public DadosEtiqueta(final String etiqueta) {
        exame = "";

        // Also fails when grouping is off or the length does not match, because buscarMuiltiguias
        // then returns null.
        if (guiasSaoValidas(buscarMuiltiguias(etiqueta))) {
            filial = exrtairFilial(etiqueta);
            recipiente = extrairRecipiente(etiqueta);
            requisicao = extratirRequisicao(etiqueta);
        } else {
            final DescritorCodigoEtiqueta descritor = createDescritor(etiqueta);
            if (descritor != null) {
                filial = descritor.getFilialDoPreenchida();
                requisicao = descritor.getRequisicaoPreenchida();
                recipiente = descritor.getTuboPreenchido();
            } else {
                // Empty strings keep the getters and getTubo from returning null parts.
                filial = "";
                requisicao = "";
                recipiente = "";
            }
        }
    }

    /**
     * recipiente is empty, so getTubo returns just filial plus requisicao.
     */
    public DadosEtiqueta(final String filial, final String requisicao) {
        this.filial = filial;
        this.requisicao = requisicao;
        recipiente = exame = "";
    }

    /**
     * A string shorter than the filial width makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public DadosEtiqueta(final String filialRequisicao, final String exame,
    		final String recipiente) {
        filial = exrtairFilial(filialRequisicao);
        requisicao = extratirRequisicao(filialRequisicao);
        this.recipiente = recipiente;
        this.exame = exame;
    }

    private DescritorCodigoEtiqueta createDescritor(final String tubo) {
        return DescritorCodigoEtiqueta.getDescritor(tubo);
    }

    /**
     * Cuts the requisition after the filial digits, stopping early if the string is short. With
     * widths 2 and 6, "0112" gives "12".
     */
    private String extratirRequisicao(final String tubo) {
        final int fim = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao();
        if (fim <= tubo.length())
            return tubo.substring(ParametrosGerais.getDigitosTuboFilial(), fim);
        else
            return tubo.substring(ParametrosGerais.getDigitosTuboFilial(),
                    tubo.length());
    }

    /**
     * Takes the last getDigitosTuboTubo characters, whatever the total length.
     */
    private String extrairRecipiente(final String tubo) {
        return tubo.substring(this.getLenghtDoTubo(tubo)
                - ParametrosGerais.getDigitosTuboTubo());
    }

    private int getLenghtDoTubo(final String tubo) {
        return tubo.length();
    }

    private String exrtairFilial(final String etiqueta) {
        return etiqueta.substring(0, ParametrosGerais.getDigitosTuboFilial());
    }

    private boolean guiasSaoValidas(final Integer[] guias) {
        return null != guias && guias.length >= 1;
    }

    public String getRequisicao() {
        return requisicao;
    }

    public int getLenghtRequisicao() {
        return requisicao.length();
    }

    public String getFilial() {
        return filial;
    }

    public String getRecipiente() {
        return recipiente;
    }

    public String getFilialRequisicao() {
        return filial + requisicao;
    }

    /**
     * Returns null when grouping is off, when the length is wrong, or after an SQLException.
     */
    private Integer[] buscarMuiltiguias(final String tubo) {
        Integer[] guias = null;
        if (deveAgruparInterface())
            try {
                if (tamanhoDoTuboEhValido(tubo)) {
                    final String filialMult = tubo.substring(0, ParametrosGerais
                            .getDigitosTuboFilial());
                    final String requisicaoMult = tubo.substring(
                            ParametrosGerais.getDigitosTuboFilial(),
                            ParametrosGerais.getDigitosTuboFilial()
                                    + ParametrosGerais
                                    .getDigitosTuboRequisicao());
                    guias = RecepcaoUtil.verificaMultiGuias(filialMult,
                            requisicaoMult);
                }
            } catch (final SQLException e) {
                // The error is shown, guias stays null and the constructor falls back to the
                // descriptor.
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e
                        .getMessage(), e.getStackTrace());
            }
        return guias;
    }

    /**
     * Only an exact length match counts, so neither shorter nor longer labels qualify.
     */
    private boolean tamanhoDoTuboEhValido(final String tubo) {
        return tubo.length() == getLenghtDoTuboNaConfiguracao();
    }

    private int getLenghtDoTuboNaConfiguracao() {
        return ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();
    }

    private boolean deveAgruparInterface() {
        // The value 0 enables grouping.
        return ParametrosGerais.getAgruparInterface() == 0;
    }

    public String getExame() {
        return exame;
    }

    public String getTubo() {
        return filial + requisicao + recipiente;
    }

}
