/*
 * Keeps the protocol settings for an external lab link: a numeric code, the current batch, a CIP
 * number range with the last issued CIP, and two flags. These settings are serialized to and from
 * an sfranco XML element. geraCip hands out CIP numbers in sequence, using getProximoCipDisponivel
 * and existeCipDisponivel to stay inside the range. Each call advances cipAtual and writes the
 * whole XML back to the labexterno row. getQtCipRestante reports how many numbers remain.
 */
package evtevex.laboratorio.util.parsers.sf;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Statement;

public class ConfiguracaoProtocoloSFranco {
    public static final String TAG_SF = "sfranco";
    public static final String TAG_CODIGO_NO_SF = "codigo";
    public static final String TAG_LOTE_ATUAL = "lote";
    public static final String TAG_FAIXA_CIP_INICIO = "faixaCipInicio";
    public static final String TAG_FAIXA_CIP_FINAL = "faixaCipFinal";
    public static final String TAG_CIP_ATUAL = "cipAtual";
    public static final String TAG_USA_ETIQUETA = "usaEtiqueta";
    public static final String TAG_IGNORAR_VERSAO = "ignorarVersao";

    private int codigoNoSFranco;
    private int loteAtual;
    private BigInteger faixaCipInicio;
    private BigInteger faixaCipFinal;
    private BigInteger cipAtual;
    private boolean usaEtiqueta;
    private boolean ignorarVersaoLayout;

    public ConfiguracaoProtocoloSFranco(String xml){
        setXML(xml);
    }

    /**
     * A null argument leaves every field as it was. Each flag becomes true only when its element
     * holds exactly the text TRUE.
     */
    public void setXML(String xml){
        if (xml != null) {
            xml = StringUtil.getValor(xml, TAG_SF);
            this.codigoNoSFranco = StringUtil.getInt(xml, TAG_CODIGO_NO_SF);
            this.loteAtual = StringUtil.getInt(xml, TAG_LOTE_ATUAL);
            this.faixaCipInicio = StringUtil.getBigInteger(xml, TAG_FAIXA_CIP_INICIO);
            this.faixaCipFinal = StringUtil.getBigInteger(xml, TAG_FAIXA_CIP_FINAL);
            this.usaEtiqueta = StringUtil.getValor(xml, TAG_USA_ETIQUETA).equals("TRUE");
            this.ignorarVersaoLayout = StringUtil.getValor(xml, TAG_IGNORAR_VERSAO).equals("TRUE");

            // With no stored current CIP, the range start is used as the current CIP, so the first
            // number issued is start plus one: start 1000 gives cipAtual 1000 and a next number of
            // 1001.
            if (Funcoes.textoVazio(StringUtil.getValor(xml, TAG_CIP_ATUAL))){
                this.cipAtual = StringUtil.getBigInteger(xml, TAG_FAIXA_CIP_INICIO);
            }else {
                this.cipAtual = StringUtil.getBigInteger(xml, TAG_CIP_ATUAL);
            }
        }
    }

    public String getXML(){
        XMLStringBuilder xml = new XMLStringBuilder();

        // Any builder error is logged, and whatever was written so far is returned. A null range
        // value is written as the text null by String.valueOf.
        try {
            xml.abrir(TAG_SF);
            xml.escrever(TAG_CODIGO_NO_SF, String.valueOf(this.codigoNoSFranco));
            xml.escrever(TAG_LOTE_ATUAL, String.valueOf(this.loteAtual));
            xml.escrever(TAG_FAIXA_CIP_INICIO, String.valueOf(this.faixaCipInicio));
            xml.escrever(TAG_FAIXA_CIP_FINAL, String.valueOf(this.faixaCipFinal));
            xml.escrever(TAG_CIP_ATUAL, String.valueOf(this.cipAtual));
            xml.escrever(TAG_USA_ETIQUETA, this.usaEtiqueta? "TRUE": "FALSE");
            xml.escrever(TAG_IGNORAR_VERSAO, this.ignorarVersaoLayout? "TRUE": "FALSE");
            xml.fechar(TAG_SF);
        }catch (Exception ex){
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ConfiguracaoProtocoloSFranco");
        }

        return xml.getXML();
    }

    /**
     * The next number is cipAtual plus one, raised to the range start if it falls below it: with
     * start 1000, cipAtual 500 gives 1000 and cipAtual 1200 gives 1201. Both cipAtual and
     * faixaCipInicio must be non-null.
     */
    public BigInteger getProximoCipDisponivel(){
        BigInteger proximoCod = cipAtual.add(BigInteger.ONE);

        if (proximoCod.compareTo(faixaCipInicio) < 0) proximoCod = faixaCipInicio;

        return proximoCod;
    }

    /**
     * Returns null once the range is used up. cipAtual is advanced in memory before the update is
     * built, so getXML writes the new value; if execute throws, the object already holds the
     * advanced number.
     */
    public BigInteger geraCip(Statement st, int codigoFilial, int codigoLabExterno) throws SQLException {
        if (!existeCipDisponivel()) return null;

        StringBuilder bui = new StringBuilder();
        cipAtual = getProximoCipDisponivel();

        bui.append("update labexterno set lae_configuracao = '").append(getXML()).append("'");
        bui.append(" where fil_codigo = ").append(codigoFilial);
        bui.append(" and lae_codigo = ").append(codigoLabExterno);

        st.execute(bui.toString());

        return cipAtual;
    }

    public boolean existeCipDisponivel(){
        return getProximoCipDisponivel().compareTo(faixaCipFinal) <= 0;
    }

    /**
     * The result is the range end minus the last used number: end 1999 with next 1001 gives 1999 -
     * 1000 = 999 remaining, and next 2000 gives 0.
     */
    public BigInteger getQtCipRestante(){
        return faixaCipFinal.subtract(getProximoCipDisponivel().subtract(BigInteger.ONE));
    }

    public int getCodigoNoSFranco() {
        return codigoNoSFranco;
    }

    public void setCodigoNoSFranco(int codigoNoSFranco) {
        this.codigoNoSFranco = codigoNoSFranco;
    }

    public int getLoteAtual() {
        return loteAtual;
    }

    public void setLoteAtual(int loteAtual) {
        this.loteAtual = loteAtual;
    }

    public BigInteger getFaixaCipInicio() {
        return faixaCipInicio;
    }

    public void setFaixaCipInicio(BigInteger faixaCipInicio) {
        this.faixaCipInicio = faixaCipInicio;
    }

    public BigInteger getFaixaCipFinal() {
        return faixaCipFinal;
    }

    public void setFaixaCipFinal(BigInteger faixaCipFinal) {
        this.faixaCipFinal = faixaCipFinal;
    }

    public BigInteger getCipAtual() {
        return cipAtual;
    }

    public boolean isUsaEtiqueta() {
        return usaEtiqueta;
    }

    public void setUsaEtiqueta(boolean usaEtiqueta) {
        this.usaEtiqueta = usaEtiqueta;
    }

    public boolean isIgnorarVersaoLayout() {
        return ignorarVersaoLayout;
    }

    public void setIgnorarVersaoLayout(boolean ignorarVersaoLayout) {
        this.ignorarVersaoLayout = ignorarVersaoLayout;
    }
}
