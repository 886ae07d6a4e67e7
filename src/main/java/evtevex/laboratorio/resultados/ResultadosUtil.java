/*
 * Holds static helpers for stored exam results. They read a result or its PDF from
 * examerequisicaoresultado, turn result XML into web HTML or short text lines, merge and check
 * PDFs, and write an audit hash row and a certificate timestamp for an exam. For the web path, the
 * requisition's convênio and destino resolve a layout, the layout's web XML can add footer
 * components, and everything goes to Resultado.getResultadoHTML. Signing first picks a certificate
 * with tipoCertificacao, then wraps the result in a <laudo> envelope with identification data and
 * adds an enveloped XML signature in assinarXmlLaudo. Other helpers create SMS, e-mail, push and
 * WhatsApp log entries for requisitions and build the encrypted access key for a requisition;
 * database work runs on Statements passed in by the caller.
 */
package evtevex.laboratorio.resultados;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.ConfiguradorResultadoTexto;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.componente.CodigoBarrasDigitacao;
import evtevex.laboratorio.digitacao.componente.ComponenteResultado;
import evtevex.laboratorio.digitacao.componente.DadosDigitacao;
import evtevex.laboratorio.digitacao.componente.ExpressaoDigitacao;
import evtevex.laboratorio.digitacao.componente.ImagemDigitacao;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.texto.CampoDetalhe;
import evtevex.laboratorio.exportacao.texto.CampoValor;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.impressao.componente.CodigoQRCodeImpressao;
import evtevex.laboratorio.impressao.componente.ComponenteImpressao;
import evtevex.laboratorio.impressao.componente.FormaImpressao;
import evtevex.laboratorio.impressao.componente.GraficoImpressao;
import evtevex.laboratorio.impressao.componente.ImagemImpressao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.resultados.assinaturadigital.AssinaturaDigitalPDF;
import evtevex.laboratorio.resultados.assinaturadigital.DadosAssinaturaDigitalDTO;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.service.integracaoaplicativo.IntegracaoAplicativoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.sql.CertificadoException;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.xml.XMLUtil;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so the class keeps no per-call state; the only non-final static field is
 * the encoding used when signing XML.
 */
public class ResultadosUtil {
    private static final int LARGURA_PADRAO_ASSINATURA_DIGITAL = 190;
    private static final int ALTURA_PADRAO_ASSINATURA_DIGITAL = 70;
    /**
     * Encoding written into the envelope's XML declaration, used to replace a UTF-8 mention and to
     * turn the envelope text into bytes before parsing. The declaration and the byte conversion
     * must agree, or the parser misreads accented characters.
     */
    private static String CODIFICACAO = "ISO-8859-1";

    /**
     * Método que persiste na tabela examerequisicao os dados do certificado digital aplicado no resultado do exame
     *
     * @param dataHora Data/Hora a ser gravada
     * @throws Exception
     */
    public static void atualizaDadosCertificadoDigitalExameRequisicao(String filial, String requisicao, String exame, String material, Statement st, Date dataHora) throws Exception {
            // Delegates unchanged, so both names update the same exr_datacertificado column of
            // examerequisicao.
            atualizaDadosCertificadoDigitalExameRequisicaoPerformance(filial,requisicao, exame, material, st, dataHora);
    }

    /**
     * Builds one UPDATE that stamps exr_datacertificado on the examerequisicao row matching
     * filial, requisição, exame and material. Each key goes through StringUtil.textoDB before it
     * is quoted into the SQL, and dataHora is written with the pattern yyyy-MM-dd HH:mm:ss.
     */
    public static void atualizaDadosCertificadoDigitalExameRequisicaoPerformance(String filial, String requisicao, String exame, String material, Statement st, Date dataHora) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("update examerequisicao set exr_datacertificado = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataHora)).append("' ");
        sql.append(" where fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
        sql.append(" and req_codigo = '").append(StringUtil.textoDB(requisicao)).append("'");
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("'");
        sql.append(" and mco_codigo = '").append(StringUtil.textoDB(material)).append("';");
        DBUtil.executePerformance(filial,st, sql.toString(), false);
    }

    /**
     * Resolves the layout code from the convênio and destino, calling ExameUtil.getCodigoLayout
     * without a Statement or default, then renders with the layout-based overload; exceptions from
     * the lookup propagate.
     */
    public static String geraResultadoTextoParaWeb(Statement st, String filial,
                                                   String codigoConvenio,
                                                   String codigoDestino,
                                                   int idade,
                                                   String tipoIdade,
                                                   String exame,
                                                   int codigoMaterial,
                                                   String codigoMetodo,
                                                   String resultado) throws Exception {

        String layout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino);
        return geraResultadoTextoParaWeb(filial, idade, tipoIdade, layout, exame, codigoMaterial, codigoMetodo, resultado, st);
    }

    /**
     * Same as the previous overload, but the layout lookup gets the caller's Statement and a
     * fallback layoutPadrao, and no checked exception is declared.
     */
    public static String geraResultadoTextoParaWeb(Statement st, String filial,
                                                   String codigoConvenio,
                                                   String codigoDestino,
                                                   int idade,
                                                   String tipoIdade,
                                                   String exame,
                                                   int codigoMaterial,
                                                   String codigoMetodo,
                                                   String resultado, int layoutPadrao) {

        String layout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st, layoutPadrao);
        return geraResultadoTextoParaWeb(filial, idade, tipoIdade, layout, exame, codigoMaterial, codigoMetodo, resultado, st);
    }

    /**
     * Fetches the text-export mapping for this layout, exame, material and método, narrowed by the
     * patient's age and age unit, and formats the result with it.
     */
    public static String geraResultadoTextoParaWeb(String filial,
                                                   int idade,
                                                   String tipoIdade,
                                                   String layout,
                                                   String exame,
                                                   int codigoMaterial,
                                                   String codigoMetodo,
                                                   String resultado, Statement st) {

        String linhas = ExameUtil.pegaRelacionamentoExportaTextoIdade(filial, idade, tipoIdade, layout, exame,
                codigoMaterial, codigoMetodo, st);

        return geraResultadoTextoParaWeb(resultado, linhas);
    }

    /**
     * Turns result XML into HTML lines of the form 'label value' joined by <br>, following the
     * field mapping built by ConfiguradorResultadoTexto. Only fields present in both the result
     * and the mapping are written, in mapping order. An empty result or mapping, or a null parse
     * of either, gives an empty string.
     */
    public static String geraResultadoTextoParaWeb(String resultado, String formatoTexto) {
        StringBuilder retorno = new StringBuilder("");
        if (!Funcoes.textoVazio(resultado) && !Funcoes.textoVazio(formatoTexto)) {

            // Lookups below lower-case the mapping's field name, so a value stored here under a
            // key with capitals would never match.
            Map<String, Object> h = Resultado.getCamposResultadoParaTexto(resultado);
            List<CampoValor> lista = ConfiguradorResultadoTexto.getListaRelacionamentoCampos(formatoTexto);

            if (h != null && lista != null) {
                for (CampoValor c : lista) {
                    // A field missing from the result, or present with a null value, is skipped
                    // completely, so no label appears for it.
                    if (h.get(c.getCampo().toLowerCase()) == null) {
                        continue;
                    }

                    CampoValor exameExportado;
                    String valorExame = h.get(c.getCampo().toLowerCase()).toString();
                    exameExportado = c;

                    // The first detail whose valor matches the raw value, ignoring case, supplies
                    // the text shown. For example, a detail with valor 'pos' and troca 'Positivo'
                    // turns a result 'POS' into 'Positivo'. A value with no match is shown as it
                    // is.
                    for (CampoDetalhe d : exameExportado.getDetalhes()) {
                        if (d.getValor().equalsIgnoreCase(valorExame)) {
                            valorExame = d.getTroca();
                            break;
                        }
                    }

                    // The separator goes before every entry except the first, so the text never
                    // starts with <br>.
                    if (retorno.length() > 0) {
                        retorno.append("<br>");
                    }

                    // The label is the mapping's valor, not the field name. Both label and value
                    // go through StringUtil.tratarEntidadesHTML before they are appended.
                    retorno.append(StringUtil.tratarEntidadesHTML(exameExportado.getValor(), true));
                    retorno.append(" ");
                    retorno.append(StringUtil.tratarEntidadesHTML(valorExame, true));
                }
            }
        }

        // Removes a final four-character <br> if one is there; the loop itself only adds
        // separators in front of entries.
        return retorno.toString().endsWith("<br>") ? retorno.toString().substring(0, retorno.toString().length() - 4) : retorno.toString();
    }

    /**
     * Loads the stored result XML for one exam of a requisition and renders it for the web with
     * the defaults chosen below. Returns null when no row exists or the stored result is empty.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st, Statement st2, Statement st3, String filial, String requisicao, String exame, String material) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        Map<String, Object> retorno = null;
        StringBuilder bui = new StringBuilder();
        bui.append("select ert_resultado from examerequisicaoresultado ");
        bui.append("where ");
        bui.append("fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
        bui.append(" and req_codigo = '").append(StringUtil.textoDB(requisicao)).append("'");
        bui.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
        bui.append(" and mco_codigo = '").append(StringUtil.textoDB(material)).append("'");

        // Only the first matching row is read.
        ResultSet rs = st.executeQuery(bui.toString());

        String resultado = "";
        if (rs.next()) {
            resultado = rs.getString("ert_resultado");
        }

        // Closed before the rendering call reuses st for its own queries.
        rs.close();

        if (!Funcoes.textoVazio(resultado)) {
            // A stored <laudo> envelope, the form assinarXML produces, is reduced to the content
            // of its exame element, so rendering gets the same input as an unsigned result.
            if (resultado.contains("<laudo>")) {
                resultado = StringUtil.getValor(resultado, "exame");
            }

            // Uses adicionarImagemComoValorData false, page counter -1, footer lookup on and no
            // header data.
            retorno = geraResultadoParaWeb(st, st2, st3, filial, requisicao, exame, material, resultado, false, -1, true, null);
        }

        return retorno;
    }
    
    /**
     * Returns the stored PDF column for one exam whatever the exam's situation, or an empty string
     * when no row matches; a null column comes back as null.
     */
    public static String geraResultadoPDfDB(Statement st, String filial, String requisicao, String exame, String material) throws SQLException{
        String resultadoPDF = "";
        
        StringBuilder bui = new StringBuilder();
        bui.append(" select ert_resultadopdf from examerequisicaoresultado where ");
        bui.append(" fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
        bui.append(" and req_codigo = '").append(StringUtil.textoDB(requisicao)).append("'");
        bui.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
        bui.append(" and mco_codigo = '").append(StringUtil.textoDB(material)).append("'");

        ResultSet rs = st.executeQuery(bui.toString());

        if(rs.next()){
            resultadoPDF = rs.getString("ert_resultadopdf");
        }
        rs.close();
        return resultadoPDF;
    }
    
    public static String geraResultadoPDF(Statement st, String filial, String requisicao, String exame, String material) throws SQLException{
        String resultadoPDF = "";
        
        StringBuilder bui = new StringBuilder();
        bui.append(" select ert_resultadopdf from examerequisicaoresultado err ");
        bui.append(" join examerequisicao er on er.fil_codigo = err.fil_codigo and er.req_codigo = err.req_codigo and er.exa_codigo = err.exa_codigo and er.mco_codigo = err.mco_codigo ");
        bui.append(" where err.fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
        bui.append(" and err.req_codigo = '").append(StringUtil.textoDB(requisicao)).append("'");
        bui.append(" and err.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
        bui.append(" and err.mco_codigo = '").append(StringUtil.textoDB(material)).append("'");
        bui.append(" and er.exr_situacao in ('").append("C").append("', '").append("I").append("', '").append("E").append("' )");

        ResultSet rs = st.executeQuery(bui.toString());

        if(rs.next()){
            resultadoPDF = rs.getString("ert_resultadopdf");
        }
        rs.close();
        return resultadoPDF;
    }

    /**
     * Método para concatenar PDFs
     * @param pdfEmBytes Primeiro PDF
     * @param pdfEmBytes1 Segundo PDF
     * @param titulo Título para o PDF
     * @return byte[]
     * @throws java.io.IOException
     * @throws com.lowagie.text.DocumentException
     */
    public static byte[] concatenarPdfs(byte[] pdfEmBytes, byte[] pdfEmBytes1, String titulo) throws IOException, DocumentException {
        // With both arrays present, the first document's pages come before the second's in the
        // merged output. With only one present, that array is returned unchanged. With both null,
        // the result is null.
        if (!Funcoes.objectIsNull(pdfEmBytes) && !Funcoes.objectIsNull(pdfEmBytes1)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PDFMergerUtility mergePDF = new PDFMergerUtility();

            mergePDF.addSource(new ByteArrayInputStream(pdfEmBytes));
            mergePDF.addSource(new ByteArrayInputStream(pdfEmBytes1));

            mergePDF.setDestinationStream(baos);

            // setupTempFileOnly makes PDFBox buffer the merge in temporary files rather than on
            // the heap; the merged bytes still collect in the in-memory output stream.
            mergePDF.mergeDocuments(MemoryUsageSetting.setupTempFileOnly());

            return baos.toByteArray();
        } else if (!Funcoes.objectIsNull(pdfEmBytes)) {
            return pdfEmBytes;
        } else {
            return pdfEmBytes1;
        }
    }

    /**
     * Takes the reader's info dictionary and changes that same map in place: Title is set only
     * when a title is given, while Creator and Author are always overwritten with a fixed name.
     */
    private static HashMap<String, String> construirInformacoesAdicionais(String titulo, PdfReader reader1) {
        HashMap<String, String> informacoesAdicionais = (HashMap<String, String>) reader1.getInfo();

        if (!Funcoes.textoVazio(titulo)) {
            informacoesAdicionais.put("Title", titulo);
        }

        informacoesAdicionais.put("Creator", "EVTEVEX");
        informacoesAdicionais.put("Author", "EVTEVEX");
        return informacoesAdicionais;
    }

    /**
     * Overload with no page counter (-1) and no header data.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement st3,
                                                           String filial,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData,
                                                           boolean pesquisarLayoutRodapeWeb) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        return geraResultadoParaWeb(st, st2, st3, filial, requisicao, exame, material, xmlResultado, adicionarImagemComoValorData, -1, pesquisarLayoutRodapeWeb, null);
    }

    /**
     * Overload with header data but no page counter (-1).
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement st3,
                                                           String filial,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData,
                                                           boolean pesquisarLayoutRodapeWeb,
                                                           Map<String, Object> dadosCabecalho) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        return geraResultadoParaWeb(st, st2, st3, filial, requisicao, exame, material, xmlResultado, adicionarImagemComoValorData, -1, pesquisarLayoutRodapeWeb, dadosCabecalho);
    }

    /**
     * Takes fecharStatement right after the three statements, fixes the page counter at -1, turns
     * the footer lookup on and passes no header data.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement st3,
                                                           boolean fecharStatement,
                                                           String filial,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        return geraResultadoParaWeb(st, st2, st3, fecharStatement, filial, requisicao, exame, material, xmlResultado, adicionarImagemComoValorData, -1, true, null);
    }

    /**
     * Overload with the footer lookup on, page counter -1 and no header data.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement st3,
                                                           String filial,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        return geraResultadoParaWeb(st, st2, st3, filial, requisicao, exame, material, xmlResultado, adicionarImagemComoValorData, -1, true, null);
    }

    /**
     * Differs from the overload above only in taking fecharStatement after filial. Here parameter
     * order alone decides which overload Java picks, so swapping arguments calls a different one.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement st3,
                                                           String filial,
                                                           boolean fecharStatement,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        return geraResultadoParaWeb(st, st2, st3, filial, requisicao, exame, material, xmlResultado, adicionarImagemComoValorData, -1, true, null, fecharStatement);
    }

    /**
     * Overload with an explicit page counter and footer flag but no header data.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement st3,
                                                           String filial,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData,
                                                           int contadorPaginaExameImagem, boolean pesquisarLayoutRodapeWeb) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        return geraResultadoParaWeb(st, st2, st3, filial, requisicao, exame, material, xmlResultado, adicionarImagemComoValorData, contadorPaginaExameImagem, pesquisarLayoutRodapeWeb, null);
    }

    /**
     * Fixes fecharStatement to true and adicionarTagPHP to false before calling the full version.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement st3,
                                                           String filial,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData,
                                                           int contadorPaginaExameImagem,
                                                           boolean pesquisarLayoutRodapeWeb,
                                                           Map<String, Object> dadosCabecalho) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        return geraResultadoParaWeb(st, st2, st3, filial, requisicao, exame, material, xmlResultado, adicionarImagemComoValorData, contadorPaginaExameImagem, pesquisarLayoutRodapeWeb, true, false, dadosCabecalho);
    }

    /**
     * fecharStatement comes right after the statements and is passed on; adicionarTagPHP is fixed
     * to false.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement st3,
                                                           boolean fecharStatement,
                                                           String filial,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData,
                                                           int contadorPaginaExameImagem,
                                                           boolean pesquisarLayoutRodapeWeb,
                                                           Map<String, Object> dadosCabecalho) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        return geraResultadoParaWeb(st, st2, st3, filial, requisicao, exame, material, xmlResultado, adicionarImagemComoValorData, contadorPaginaExameImagem, pesquisarLayoutRodapeWeb, fecharStatement, false, dadosCabecalho);
    }

    /**
     * Same as the overload above, but with fecharStatement as the last parameter.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement st3,
                                                           String filial,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData,
                                                           int contadorPaginaExameImagem,
                                                           boolean pesquisarLayoutRodapeWeb,
                                                           Map<String, Object> dadosCabecalho,
                                                           boolean fecharStatement) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        return geraResultadoParaWeb(st, st2, st3, filial, requisicao, exame, material, xmlResultado, adicionarImagemComoValorData, contadorPaginaExameImagem, pesquisarLayoutRodapeWeb, fecharStatement, false, dadosCabecalho);
    }

    /**
     * Renders result XML as web HTML for one exam. It reads the requisition's convênio and
     * destino, resolves the layout, formats the requisition code and, if asked, builds the exam
     * footer from the layout's lay_laudoweb XML; everything then goes to
     * Resultado.getResultadoHTML. Returns null when the requisition is missing or the layout code
     * is not numeric. st runs the lookups here, while st2 and stTemp are handed to ExameUtil and
     * IntegracaoUtil.
     */
    public static Map<String, Object> geraResultadoParaWeb(Statement st,
                                                           Statement st2,
                                                           Statement stTemp,
                                                           String filial,
                                                           String requisicao,
                                                           String exame,
                                                           String material,
                                                           String xmlResultado,
                                                           boolean adicionarImagemComoValorData,
                                                           int contadorPaginaExameImagem,
                                                           boolean pesquisarLayoutRodapeWeb,
                                                           boolean fecharStatement,
                                                           boolean adicionarTagPHP,
                                                           Map<String, Object> dadosCabecalho) throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        Map<String, Object> retorno = new HashMap<>();
        List<Component> componentesRodape;
        componentesRodape = new ArrayList<>();

        // Height stays 0 and the footer list stays empty unless the layout enables
        // exibirRodapeExame, so by default the HTML has no footer.
        int alturaRodapeExame = 0;
        String xmlRodapeExame;
        StringBuilder buf = new StringBuilder();
        buf.append("select con_codigo, des_codigo from requisicao ");
        buf.append(" where fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
        buf.append("   and req_codigo = '").append(StringUtil.textoDB(requisicao)).append("'");
        ResultSet rs = st.executeQuery(buf.toString());

        if (rs.next()) {
            String convenio = rs.getString("con_codigo");
            String destino = rs.getString("des_codigo");

            String layout = ExameUtil.getCodigoLayout(filial, convenio, destino, st);

            // The layout code is put into the lay_laudoweb query without quotes, so a non-numeric
            // code ends the method with null before that query is built.
            if (!Funcoes.isNumeric(layout)) {
                return null;
            }

            xmlRodapeExame = "";

            // The formatted requisition code is computed once, through stTemp, and passed to the
            // HTML builder.
            String codigoRequisicaoFormatado = IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, stTemp);

            if (pesquisarLayoutRodapeWeb) {
                buf.setLength(0);
                buf.append("select lay_laudoweb from layout ");
                buf.append(" where fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
                buf.append("   and lay_codigo = ").append(layout);
                // Under JDBC rules, running a new query on st closes the requisition ResultSet,
                // which is why convênio and destino were copied into locals first.
                rs = st.executeQuery(buf.toString());

                if (rs.next() && !Funcoes.textoVazio(rs.getString("lay_laudoweb"))) {
                    String tmp;
                    tmp = "";
                    tmp = rs.getString("lay_laudoweb");

                    // The property block lies at exame > pagina > propriedades inside
                    // lay_laudoweb; exibirRodapeExame and alturaRodapeExame are read from it.
                    tmp = StringUtil.getValor(StringUtil.getValor(StringUtil.getValor(tmp, "exame"), "pagina"), "propriedades");

                    if (StringUtil.getBoolean(tmp, "exibirRodapeExame")) {

                        alturaRodapeExame = StringUtil.getInt(tmp, "alturaRodapeExame");
                        // The footer items sit on another branch of the same XML, itens >
                        // rodapeExame, so the full column is read again rather than the narrowed
                        // tmp.
                        xmlRodapeExame = StringUtil.getValor(StringUtil.getValor(rs.getString("lay_laudoweb"), "itens"), "rodapeExame");

                        if (!Funcoes.textoVazio(xmlRodapeExame)) {

                            /*dados do exame da requisição para a tabela de símbolos*/
                            TabelaSimbolos tabela = new TabelaSimbolos();

                            // The symbol table is filled with the exam's requisition data, which
                            // st2 and stTemp query with fecharStatement and dadosCabecalho passed
                            // on. Expressions, data fields, barcodes and images in the footer all
                            // read from this table.
                            tabela.setDados(ExameUtil.getDadosExameRequisicao(st2, stTemp, requisicao, exame, material, filial, fecharStatement, dadosCabecalho, true));

                            // Must run after the table is filled, because expression components
                            // receive the table while they are being built.
                            carregarItensParaArrayList(xmlRodapeExame, componentesRodape, tabela);

                            // Second pass binds values. Expressions and images run against the
                            // table, while data and barcode components take the table value of
                            // their database field. Any other component type is left as it was
                            // built.
                            for (Component c : componentesRodape) {
                                if (c instanceof ExpressaoDigitacao) {
                                    ((ExpressaoDigitacao) c).setTabelaSimbolos(tabela);
                                    ((ExpressaoDigitacao) c).executar();
                                } else if (c instanceof DadosDigitacao) {
                                    DadosDigitacao dados = (DadosDigitacao) c;
                                    dados.setValor(tabela.getValor(dados.getCampoBanco()));
                                } else if (c instanceof CodigoBarrasDigitacao) {
                                    CodigoBarrasDigitacao barra = (CodigoBarrasDigitacao) c;
                                    barra.setValor(tabela.getValor(barra.getCampoBanco()));
                                } else if (c instanceof ImagemDigitacao) {
                                    ((ImagemDigitacao) c).setTabelaSimbolos(tabela);
                                    ((ImagemDigitacao) c).executar();
                                }
                            }
                        }
                    }
                }
            }

            // Footer components and height are passed even when the list is empty and the height
            // is 0; the page counter and adicionarTagPHP go through unchanged.
            retorno = Resultado.getResultadoHTML(xmlResultado, componentesRodape,
                    requisicao, exame,
                    material, codigoRequisicaoFormatado,
                    adicionarImagemComoValorData,
                    alturaRodapeExame, contadorPaginaExameImagem, adicionarTagPHP);
            return retorno;
        }

        // Reached only when the requisition row does not exist.
        return null;
    }

    /**
     * Rebuilds arrayList from the <componente> entries of the XML. Each tipo is a class name
     * created by reflection, cast to Componente, configured from its atributos and turned into its
     * typing component. The list is cleared first, so it holds only this XML's components. A tipo
     * naming a missing class throws ClassNotFoundException, and a class that is not a Componente
     * throws ClassCastException.
     */
    private static void carregarItensParaArrayList(String xml, List<Component> arrayList, TabelaSimbolos tabela) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        arrayList.clear();

        for (String item : StringUtil.getListValores(xml, "componente")) {
            Componente comp = (Componente) Class.forName(StringUtil.getValor(item, "tipo")).newInstance();
            comp.setAtributos(StringUtil.getValor(item, "atributos"));

            Component dig;
            dig = comp.getComponenteDigitacao(false);

            if (dig instanceof ExpressaoDigitacao) {
                ((ExpressaoDigitacao) dig).setTabelaSimbolos(tabela);
            }

            arrayList.add(dig);
        }
    }

    /**
     * Writes an audit row to examerequisicaohash. It builds semicolon-separated text from the
     * keys, the lower-cased exam code and patient name, the current time and each printable
     * component's name and value. That text is hashed with StringUtil.calcularCodigoHash, and the
     * text, hash and result XML are inserted together. Returns without writing when the XML or the
     * Statement is null.
     */
    public static void gravarHashResultado(Statement st,
                                            String filial,
                                            String requisicao,
                                            String exame,
                                            String material,
                                            String nomePaciente,
                                            String xmlResultado,
                                            String usuario,
                                            int digitosFilial,
                                            int digitosRequisicao) throws SQLException, NoSuchAlgorithmException, SalvaDadosException {
        if ((xmlResultado == null) || (st == null)) {
            return;
        }

        // Parses the XML into its components here; gravarHashResultadoPerformance takes a list the
        // caller has already built.
        Resultado res = new Resultado(xmlResultado);
        List<Component> comps = res.getComponentes();

        StringBuilder bui = new StringBuilder();
        // Fields go in a fixed order, each followed by ';'. For exame HEMO and a patient named
        // ABC, the text contains ';hemo;' and ';abc;' after the filled filial and requisition
        // codes.
        bui.append(Funcoes.preencheZero(filial, digitosFilial));
        bui.append(";");
        bui.append(Funcoes.preencheZero(requisicao, digitosRequisicao));
        bui.append(";");
        bui.append(exame.toLowerCase());
        bui.append(";");
        bui.append(Funcoes.preencheZero(material, 3));
        bui.append(";");
        bui.append(nomePaciente.toLowerCase());
        bui.append(";");
        // The text holds the current time to the second, so two calls for the same result a second
        // apart give different texts and hashes.
        bui.append(Funcoes.formataData("dd/MM/yy HH:mm:ss", new Date()));
        bui.append(";");

        for (Component c : comps) {
            // Only printable components count, excluding ImagemImpressao, FormaImpressao,
            // CodigoQRCodeImpressao and GraficoImpressao. Their order in the list sets their order
            // in the hashed text.
            if ((c instanceof ComponenteImpressao)
                    && (!(c instanceof ImagemImpressao))
                    && (!(c instanceof FormaImpressao))
                    && (!(c instanceof CodigoQRCodeImpressao))
                    && (!(c instanceof GraficoImpressao))) {

                String valor = "";

                // Static text adds its displayed text and result components add their string
                // value. Any other printable component is written with an empty value, for example
                // 'nome:;'.
                if (c instanceof TextoEstatico) {
                    valor = ((TextoEstatico) c).getText();
                } else if (c instanceof ComponenteResultado) {
                    valor = ((ComponenteResultado) c).getStringValor();
                }

                bui.append(c.getName()).append(":").append(valor).append(";");
            }
        }

        // The hash covers the raw text; the copy stored in exh_textohash goes through
        // StringUtil.textoDB first.
        String hash = StringUtil.calcularCodigoHash(bui.toString());

        SalvaDados salvar = new SalvaDados("examerequisicaohash");
        salvar.setOperacao(SalvaDados.INSERT);

        // The next key comes from this filial's examerequisicaohash sequence. Integer.parseInt
        // drops leading zeros, so '007' becomes '7', and throws NumberFormatException for a
        // non-numeric filial.
        String codigoGerado = DBUtil.getSequencia(st, "examerequisicaohash", String.valueOf(Integer.parseInt(filial)));

        // exh_datahora uses the pattern MM/dd/yyyy HH:mm:ss and its own new Date(), separate from
        // the time inside the hashed text.
        salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
        salvar.adicionaCampo("exh_codigo", 2, false, true, codigoGerado);
        salvar.adicionaCampo("req_codigo", 2, false, true, requisicao);
        salvar.adicionaCampo("exa_codigo", 0, false, true, exame);
        salvar.adicionaCampo("mco_codigo", 2, false, true, material);
        salvar.adicionaCampo("exh_datahora", 0, false, true, Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date()));
        salvar.adicionaCampo("usr_codigo", 0, false, true, usuario);
        salvar.adicionaCampo("exh_resultado", 0, false, true, StringUtil.textoDB(xmlResultado));
        salvar.adicionaCampo("exh_textohash", 0, false, true, StringUtil.textoDB(bui.toString()));
        salvar.adicionaCampo("exh_hash", 0, false, true, hash);

        DBUtil.executePerformance(filial,st, salvar.getComando(), false);
    }

    /**
     * Same audit insert as gravarHashResultado, but with the component list the caller has already
     * built, so the XML is not parsed again. The XML must still be non-null and is stored as
     * given, and comps must not be null.
     */
    public static void gravarHashResultadoPerformance(Statement st,
                                           String filial,
                                           String requisicao,
                                           String exame,
                                           String material,
                                           String nomePaciente,
                                           String xmlResultado,
                                           List<Component> comps,
                                           String usuario,
                                           int digitosFilial,
                                           int digitosRequisicao) throws NoSuchAlgorithmException, SQLException, SalvaDadosException {
        if ((xmlResultado == null) || (st == null)) {
            return;
        }

        StringBuilder bui = new StringBuilder();
        bui.append(Funcoes.preencheZero(filial, digitosFilial));
        bui.append(";");
        bui.append(Funcoes.preencheZero(requisicao, digitosRequisicao));
        bui.append(";");
        bui.append(exame.toLowerCase());
        bui.append(";");
        bui.append(Funcoes.preencheZero(material, 3));
        bui.append(";");
        bui.append(nomePaciente.toLowerCase());
        bui.append(";");
        bui.append(Funcoes.formataData("dd/MM/yy HH:mm:ss", new Date()));
        bui.append(";");

        // Uses the same filter and value rules as gravarHashResultado, so both methods hash
        // identical text for the same components within the same second.
        for (Component c : comps) {
            if ((c instanceof ComponenteImpressao)
                    && (!(c instanceof ImagemImpressao))
                    && (!(c instanceof FormaImpressao))
                    && (!(c instanceof CodigoQRCodeImpressao))
                    && (!(c instanceof GraficoImpressao))) {

                String valor = "";

                if (c instanceof TextoEstatico) {
                    valor = ((TextoEstatico) c).getText();
                } else if (c instanceof ComponenteResultado) {
                    valor = ((ComponenteResultado) c).getStringValor();
                }

                bui.append(c.getName()).append(":").append(valor).append(";");
            }
        }

        String hash = StringUtil.calcularCodigoHash(bui.toString());

        SalvaDados salvar = new SalvaDados("examerequisicaohash");
        salvar.setOperacao(SalvaDados.INSERT);

        String codigoGerado = DBUtil.getSequencia(st, "examerequisicaohash", String.valueOf(Integer.parseInt(filial)));

        salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
        salvar.adicionaCampo("exh_codigo", 2, false, true, codigoGerado);
        salvar.adicionaCampo("req_codigo", 2, false, true, requisicao);
        salvar.adicionaCampo("exa_codigo", 0, false, true, exame);
        salvar.adicionaCampo("mco_codigo", 2, false, true, material);
        salvar.adicionaCampo("exh_datahora", 0, false, true, Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date()));
        salvar.adicionaCampo("usr_codigo", 0, false, true, usuario);
        salvar.adicionaCampo("exh_resultado", 0, false, true, StringUtil.textoDB(xmlResultado));
        salvar.adicionaCampo("exh_textohash", 0, false, true, StringUtil.textoDB(bui.toString()));
        salvar.adicionaCampo("exh_hash", 0, false, true, hash);

        DBUtil.executePerformance(filial,st, salvar.getComando(), false);
    }

    /**
     * Looks up the certificate for the filial and user, then calls the full signer.
     */
    public static String assinarXML(Statement stFilial,
                                    Statement stUsuario,
                                    String filial,
                                    String xml,
                                    String usuario,
                                    String requisicao, String exame, String material, String nomePaciente, String sexo, String dataNascimento, Date dataAssinatura) throws Exception, CertificadoException {
        CertificadoHabilitadoAssinar certificado = tipoCertificacao(stFilial, stUsuario, filial, usuario);

        return assinarXML(stFilial, stUsuario, filial, xml, usuario, requisicao, exame, material,
                nomePaciente, sexo, dataNascimento, dataAssinatura, certificado);
    }

    public static String assinarXML(Statement stFilial,
                                    Statement stUsuario,
                                    String filial,
                                    String xml,
                                    String usuario,
                                    String requisicao,
                                    String exame,
                                    String material,
                                    String nomePaciente,
                                    String sexo,
                                    String dataNascimento,
                                    Date dataAssinatura,
                                    CertificadoHabilitadoAssinar certificado) throws Exception, CertificadoException {
        // XMLUtil.processaCDataXml runs over condicao, validacao and mensagemErro before anything
        // else. Even the unsigned early return below therefore gives back the processed XML.
        xml = XMLUtil.processaCDataXml(xml, new String[] { "condicao", "validacao", "mensagemErro" });
        String xmlAssinado = null;

        try {
            // tipoCertificacao, run with the filial and usuario, decides which certificate signs.
            // A null result returns the processed XML unsigned.
            certificado = tipoCertificacao(stFilial, stUsuario, filial, usuario);

            if (certificado == null) {
                return xml;
            }

            // No file is written during this signing; only the signed string is kept on the
            // certificate object.
            certificado.setGerarArquivoXmlFisico(false);

            // Every occurrence of UTF-8 after the first character is replaced, not only the one in
            // the declaration, so the text matches CODIFICACAO, which is used later to encode the
            // bytes.
            if (xml.indexOf("UTF-8") > 0) {
                xml = xml.replace("UTF-8", CODIFICACAO);
            }

            // Removes exactly the declaration the envelope is about to add, so <laudo> does not
            // hold a second declaration. A declaration written in any other form stays in place.
            final String xmlCabecalho = "<?xml version=\"1.0\" encoding=\"" + CODIFICACAO + "\" standalone=\"no\"?>";
            xml = xml.replace(xmlCabecalho, "");

            StringBuilder bui = new StringBuilder();
            bui.append(xmlCabecalho);
            bui.append("<laudo>");
            bui.append("<identificacao>");
            bui.append("<filial>").append(filial).append("</filial>");
            bui.append("<codigoRequisicao>").append(requisicao).append("</codigoRequisicao>");
            bui.append("<codigoExame>").append(exame).append("</codigoExame>");
            bui.append("<codigoMaterial>").append(material).append("</codigoMaterial>");
            // The patient name goes through StringUtil.limpaString with <, > and ' and is then
            // wrapped by StringUtil.preencheCData. The other identification fields are appended
            // exactly as received.
            bui.append("<nomepac>").append(StringUtil.preencheCData(StringUtil.limpaString(nomePaciente, new String[] {"<", ">", "'"}))).append("</nomepac>");
            bui.append("<sexo>").append(sexo).append("</sexo>");
            bui.append("<datanasc>").append(dataNascimento).append("</datanasc>");
            // The signing time sits inside the envelope, so the signature covers it along with the
            // result.
            bui.append("<datahora>").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataAssinatura)).append("</datahora>");
            bui.append("</identificacao>");
            bui.append(xml);
            bui.append("</laudo>");

            certificado.setXmlOriginal(bui.toString());

                certificado = assinarXmlLaudo(certificado);

                xmlAssinado = certificado.getXmlAssinado();

        } catch (Exception e) {
            // Any exception from the lookup, the envelope or the signer is rethrown as
            // CertificadoException carrying only its message.
            throw new CertificadoException(e.getMessage());
        }
        return xmlAssinado;
    }

    /**
     * Adds an enveloped XML-DSig signature to getXmlOriginal using the first alias of the PKCS#12
     * keystore, stores the serialized document in xmlAssinado and returns the same object. The
     * envelopada variant embeds the X.509 certificate and subject name and uses plain C14N. The
     * other escapes condicao and mensagemErro values, embeds only the public key value and uses
     * C14N with comments. Both use a SHA-1 digest and an RSA-SHA1 signature.
     */
    public static CertificadoHabilitadoAssinar assinarXmlLaudo(CertificadoHabilitadoAssinar certificadoHabilitadoAssinar) throws Exception {
        if (certificadoHabilitadoAssinar.isAssinaturaEnvelopada()) {
            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            KeyStore ks = KeyStore.getInstance("PKCS12");

            ks.load(new ByteArrayInputStream(certificadoHabilitadoAssinar.getCertificado()), certificadoHabilitadoAssinar.getSenha());

            // Only the first alias is used: a keystore with several entries signs with whichever
            // the provider lists first, and one with no entries throws NoSuchElementException.
            String alias = ks.aliases().nextElement();

            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(certificadoHabilitadoAssinar.getSenha()));

            X509Certificate cert = (X509Certificate) keyEntry.getCertificate();

            KeyInfoFactory kif = fac.getKeyInfoFactory();
            // X509Data carries both the subject distinguished name and the certificate, so a
            // verifier can identify the signer from the signature alone.
            List x509Content = new ArrayList();
            x509Content.add(cert.getSubjectX500Principal().getName());
            x509Content.add(cert);
            X509Data xd = kif.newX509Data(x509Content);
            KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // impede DTD e entidades externas no XML do laudo
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // Bytes are made in CODIFICACAO to match the encoding declared in the envelope header.
            InputStream is = new ByteArrayInputStream(certificadoHabilitadoAssinar.getXmlOriginal().getBytes(Charset.forName(CODIFICACAO)));
            Document doc = dbf.newDocumentBuilder().parse(is);

            // The Signature element is added as a child of the document root, which is what makes
            // the signature enveloped.
            DOMSignContext dsc = new DOMSignContext(keyEntry.getPrivateKey(), doc.getDocumentElement());

            // The empty URI refers to the whole document. The enveloped-signature transform leaves
            // the Signature element out of the digest, so adding it does not change the hash.
            Reference ref = fac.newReference("", fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null),
                    Collections.singletonList(fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", (TransformParameterSpec) null)),
                    null, null);

            SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null),
                    Collections.singletonList(ref));

            XMLSignature signature = fac.newXMLSignature(si, ki);
            signature.sign(dsc);

            // Optional copy to the file at getXmlSaidaArquivo; assinarXML turns this off.
            if (certificadoHabilitadoAssinar.isGerarArquivoXmlFisico()) {
                OutputStream os = new FileOutputStream(certificadoHabilitadoAssinar.getXmlSaidaArquivo());

                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer trans = tf.newTransformer();

                trans.transform(new DOMSource(doc), new StreamResult(os));
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter saida = new StringWriter();

            // The signed DOM is serialized with default transformer settings into the string kept
            // on the certificate object.
            transformer.transform(new DOMSource(doc), new StreamResult(saida));

            certificadoHabilitadoAssinar.setXmlAssinado(saida.toString());

            is.close();

            // Fails when the signed document has no Signature element in the XML-DSig namespace;
            // xmlAssinado has already been set by then.
            NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
            if (nl.getLength() == 0) {
                throw new Exception("Não foi possivel encontrar a tag [Signature] no xml assinado.");
            }
        } else {
            // In the variant that is not envelopada, the key and certificate chain also come from
            // the first alias.
            KeyStore ks = KeyStore.getInstance("PKCS12");

            ks.load(new ByteArrayInputStream(certificadoHabilitadoAssinar.getCertificado()), certificadoHabilitadoAssinar.getSenha());

            String alias = ks.aliases().nextElement();
            PrivateKey pk = (PrivateKey) ks.getKey(alias, certificadoHabilitadoAssinar.getSenha());

            // chain[0] is taken as the signer's certificate; a null chain fails with
            // NullPointerException when the KeyInfo is built.
            Certificate[] chain = ks.getCertificateChain(alias);

            StringBuilder xml = new StringBuilder(certificadoHabilitadoAssinar.getXmlOriginal());
            // The values are collected before the loop. Each condicao value is wrapped in CDATA,
            // entity-escaped and written back with StringUtil.setValor, and mensagemErro is
            // treated the same way.
            String[] valoresCondicao = StringUtil.getValores(xml.toString(), "condicao");
            for (String condicao : valoresCondicao) {
                StringUtil.setValor(xml, "condicao", StringUtil.trataEntidadesXML(StringUtil.preencheCData(condicao)));
            }
            String[] valoresMensagemErro = StringUtil.getValores(xml.toString(), "mensagemErro");
            for (String msgErro : valoresMensagemErro) {
                StringUtil.setValor(xml, "mensagemErro", StringUtil.trataEntidadesXML(StringUtil.preencheCData(msgErro)));
            }
            // The rewritten text replaces xmlOriginal, so the parse and the signature both work on
            // the escaped form.
            certificadoHabilitadoAssinar.setXmlOriginal(xml.toString());

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // impede DTD e entidades externas no XML do laudo
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            InputStream is = new ByteArrayInputStream(certificadoHabilitadoAssinar.getXmlOriginal().getBytes(Charset.forName(CODIFICACAO)));

            Document doc = dbf.newDocumentBuilder().parse(is);

            // The signing key is read from the keystore again by alias and password.
            DOMSignContext dsc = new DOMSignContext(ks.getKey(alias, certificadoHabilitadoAssinar.getSenha()), doc.getDocumentElement());

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

            KeyInfoFactory kif = fac.getKeyInfoFactory();

            // KeyInfo here holds only the public key of chain[0], not the certificate itself.
            KeyValue kv = kif.newKeyValue(chain[0].getPublicKey());
            KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kv));

            Reference ref = fac.newReference("", fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null),
                    Collections.singletonList(fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", (TransformParameterSpec) null)),
                    null, null);

            // This canonicalization keeps comments, so any XML comment in the document counts
            // toward the signature, unlike in the envelopada variant.
            SignedInfo si = fac.newSignedInfo(
                    fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null),
                    Collections.singletonList(ref));

            XMLSignature signature = fac.newXMLSignature(si, ki);
            signature.sign(dsc);

            if (certificadoHabilitadoAssinar.isGerarArquivoXmlFisico()) {
                OutputStream os = new FileOutputStream(certificadoHabilitadoAssinar.getXmlSaidaArquivo());

                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer trans = tf.newTransformer();

                trans.transform(new DOMSource(doc), new StreamResult(os));
            }

            DOMSource domSource = new DOMSource(doc);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            StringWriter saida = new StringWriter();
            StreamResult sr = new StreamResult(saida);

            transformer.transform(domSource, sr);

            certificadoHabilitadoAssinar.setXmlAssinado(saida.toString());

            // Same check as in the envelopada branch: no Signature element in the XML-DSig
            // namespace means failure, after xmlAssinado is already set.
            NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
            if (nl.getLength() == 0) {
                throw new Exception("Não foi possivel encontrar a tag [Signature] no xml assinado.");
            }
        }

        return certificadoHabilitadoAssinar;
    }

    /**
     * Opens a PKCS#12 certificate with its password and returns the notAfter expiry of the first
     * certificate in the first alias's chain. Returns null when the alias is empty or there is no
     * chain. The BouncyCastle provider is added on every call; Security.addProvider leaves things
     * unchanged when that provider is already installed.
     */
    public static Date validarCertificado(byte[] certificado, String senhaCertificado) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException {
        ByteArrayInputStream certificadoByte = new ByteArrayInputStream(certificado);

        Security.addProvider(new BouncyCastleProvider());

        KeyStore ks = KeyStore.getInstance("PKCS12");
        // A wrong password or damaged file throws from load, so the caller gets an exception, not
        // null.
        ks.load(certificadoByte, senhaCertificado.toCharArray());

        String alias = ks.aliases().nextElement();

        // An empty alias shows an error dialog on the application instance and returns null; a
        // keystore with no alias throws before reaching this check.
        if (Funcoes.textoVazio(alias)) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "O Alias do certificado digital é inválido. Entre em contato com o Suporte.", Funcoes.MENSAGEM_ERRO);
            return null;
        }

        PrivateKey pk = (PrivateKey) ks.getKey(alias, senhaCertificado.toCharArray());
        Certificate[] chain = ks.getCertificateChain(alias);
        if ((chain != null) && (chain.length > 0)) {
            // The first certificate of the chain is taken as the holder's, and getNotAfter is the
            // last instant it is valid.
            Date dataValidade = ((X509Certificate) chain[0]).getNotAfter();

            return dataValidade;
        }

        return null;
    }

    /**
     * Método para assinar um PDF com Certificado Digital
     *
     * @param dadosAssinatura Informações necessárias para assinar o PDF
     * @return byte[]
     * @throws Exception
     */
    public static byte[] assinarPdfComCertificadoDigital(DadosAssinaturaDigitalDTO dadosAssinatura) throws Exception {
        byte[] assinado;
        try {
            // Inputs are checked in order: PDF, certificate, then a non-empty password. Each check
            // throws its own message, which the catch below then prefixes.
            if (dadosAssinatura.getPdfOriginal() == null) {
                throw new Exception("O PDF original não foi informado.");
            } else if (dadosAssinatura.getCertificado() == null) {
                throw new Exception("O certificado digital não foi informado.");
            } else if (Funcoes.textoVazio(dadosAssinatura.getSenhaCertificado())) {
                throw new Exception("A senha do certificado digital não foi informada.");
            }

            AssinaturaDigitalPDF assinaturaDigital = new AssinaturaDigitalPDF(dadosAssinatura);
            assinado = assinaturaDigital.assinarPDF();

        } catch (IOException ioe) {
            // IOException from AssinaturaDigitalPDF gets a message pointing at the password and
            // certificate validity. Every other exception, including the checks above, gets a
            // generic prefix.
            throw new Exception("Não foi possível assinar o PDF.\nVerifique se a senha está correta e se o certificado é válido.\n" + ioe.getMessage());
        } catch (Exception e) {
            throw new Exception("Não é possível assinar o PDF.\n" + e.getMessage());
        }

        return assinado;
    }

    /**
     * Picks the signing certificate by filiais_postocoleta.fil_tipocertificacao. F takes the
     * filial certificate, or failing that its substitute. U takes the user's certificate when both
     * it and its password are set, then the filial certificate, then the substitute. An empty or
     * other type, a missing filial or user row, or no certificate at all gives null. Certificates
     * are stored as Base64 and decoded here.
     */
    public static CertificadoHabilitadoAssinar tipoCertificacao(Statement stFilial,
                                                                Statement stUser,
                                                                String filial,
                                                                String usuario) throws Exception {

        ResultSet rsFilial = null;
        String retorno = null;
        ResultSet rsUser = null;
        CertificadoHabilitadoAssinar certificadoHabilitadoAssinar = null;
        try {
            StringBuilder sql;
            sql = new StringBuilder();
            sql.append("select fil_senhart, fil_tipocertificacao, fil_certificadort, fil_certificadortsub, fil_senhartsub ");
            sql.append("from filiais_postocoleta where fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
            rsFilial = stFilial.executeQuery(sql.toString());

            if (rsFilial.next()) {
                String tipo = rsFilial.getString("fil_tipocertificacao");
                Base64 base64 = new Base64();

                // Type codes are compared ignoring case, so f and u are accepted too.
                if (Funcoes.textoVazio(tipo) || (!tipo.equalsIgnoreCase("F") && !tipo.equalsIgnoreCase("U"))) {
                    return null;

                } else if (tipo.equalsIgnoreCase("F")) {
                    // In the F branch only the certificate column is checked; the password is
                    // taken as stored, even when empty.
                    if (rsFilial.getString("fil_certificadort") != null) {
                        certificadoHabilitadoAssinar = new CertificadoHabilitadoAssinar();
                        certificadoHabilitadoAssinar.setTipo(tipo);
                        certificadoHabilitadoAssinar.setSenha(rsFilial.getString("fil_senhart"));
                        certificadoHabilitadoAssinar.setCertificado(base64.decodeBase64(rsFilial.getString("fil_certificadort")));
                        return certificadoHabilitadoAssinar;
                    } else if (rsFilial.getString("fil_certificadortsub") != null) { //Verifica se a filial tem certificado substituto. Caso tenha retornar a ela.
                        certificadoHabilitadoAssinar = new CertificadoHabilitadoAssinar();
                        certificadoHabilitadoAssinar.setTipo(tipo);
                        certificadoHabilitadoAssinar.setSenha(rsFilial.getString("fil_senhartsub"));
                        certificadoHabilitadoAssinar.setCertificado(base64.decodeBase64(rsFilial.getString("fil_certificadortsub")));
                        return certificadoHabilitadoAssinar;

                    } else {
                        return null;
                    }

                } else if (tipo.equalsIgnoreCase("U")) {
                    sql = new StringBuilder();
                    // The user code is matched without regard to case by upper-casing both sides,
                    // so usuario must not be null on this path.
                    sql.append("select usr_certificado, usr_senhacertificado from usuario where upper(usr_codigo) = '").append(StringUtil.textoDB(usuario.toUpperCase())).append("' ");
                    rsUser = stUser.executeQuery(sql.toString());

                    if (rsUser.next()) {
                        if ((rsUser.getString("usr_certificado") != null) && !Funcoes.textoVazio(rsUser.getString("usr_senhacertificado"))) {
                            certificadoHabilitadoAssinar = new CertificadoHabilitadoAssinar();
                            certificadoHabilitadoAssinar.setTipo(tipo);
                            certificadoHabilitadoAssinar.setSenha(rsUser.getString("usr_senhacertificado"));
                            certificadoHabilitadoAssinar.setCertificado(base64.decodeBase64(rsUser.getString("usr_certificado")));
                            return certificadoHabilitadoAssinar;

                        } else if (rsFilial.getString("fil_certificadort") != null) { //Sem certificado do usuário, usa o certificado da filial.
                            certificadoHabilitadoAssinar = new CertificadoHabilitadoAssinar();
                            certificadoHabilitadoAssinar.setTipo(tipo);
                            certificadoHabilitadoAssinar.setSenha(rsFilial.getString("fil_senhart"));
                            certificadoHabilitadoAssinar.setCertificado(base64.decodeBase64(rsFilial.getString("fil_certificadort")));
                            return certificadoHabilitadoAssinar;

                        } else if (rsFilial.getString("fil_certificadortsub") != null) { //Verifica se a filial tem certificado substituto. Caso tenha retornar a ela.
                            certificadoHabilitadoAssinar = new CertificadoHabilitadoAssinar();
                            certificadoHabilitadoAssinar.setTipo(tipo);
                            certificadoHabilitadoAssinar.setSenha(rsFilial.getString("fil_senhartsub"));
                            certificadoHabilitadoAssinar.setCertificado(base64.decodeBase64(rsFilial.getString("fil_certificadortsub")));
                            return certificadoHabilitadoAssinar;

                        } else {
                            return null;
                        }
                    }
                }
            }
        } finally {
            // Both result sets are closed on every path, including the early returns; rsUser is
            // still null when the U branch was not taken.
            DBUtil.fecharResultSet(rsUser);
            DBUtil.fecharResultSet(rsFilial);
        }
        return certificadoHabilitadoAssinar;
    }

    /**
     * For each requisition in the map, creates RESULTADO-type SMS, e-mail, push and WhatsApp log
     * entries. Each channel is skipped when its own block check says so. Nothing happens when the
     * map is empty, conferirAutomatico is not true or usuarioConferencia is empty.
     */
    public static void enviarNotificacoes(Statement st, Statement st2, HashMap<String, String> hashMapFilialRequisicao,
                                          Boolean conferirAutomatico, String usuarioConferencia, String tipoIntegracao, int digitosFilial,
                                          int digitosRequisicao, boolean isOcultarApenasFaturamento, boolean exigirConferencia) throws Exception {
        if (Boolean.TRUE.equals(!hashMapFilialRequisicao.isEmpty() && conferirAutomatico) && !Funcoes.textoVazio(usuarioConferencia)) {
            String filial = "";
            String requisicao = "";
            for (Map.Entry<String, String> filReq : hashMapFilialRequisicao.entrySet()) {
                // For key '5-1234', filial becomes '5'. A key without a hyphen keeps the filial
                // from the previous entry, which is empty on the first entry, and an empty filial
                // skips the notices below.
                String[] filialRequisicao = filReq.getKey().split("-");
                if (filialRequisicao.length > 1) { //Filial pode ser multi-base ou não
                    filial = filialRequisicao[0];
                }
                requisicao = filReq.getValue();
                // The base web is looked up for every entry and handed to the e-mail and WhatsApp
                // calls.
                String baseWeb = DBUtil.buscaBaseWeb(st, filial);

                if (!Funcoes.textoVazio(filial) && !Funcoes.textoVazio(requisicao)) {
                    if (!SMSUtil.isBloquearSMSExamePronto(filial, requisicao, st)) {
                        // SMS and e-mail use the integration and digit settings passed by the
                        // caller, while push and WhatsApp read them from ParametrosGerais, so the
                        // two sets can differ.
                        SMSUtil.criaLogSmsComDadosRequisicao(filial, requisicao, ExportaSMS.TipoSMS.RESULTADO, st, st2, tipoIntegracao, digitosFilial, digitosRequisicao, isOcultarApenasFaturamento, false, exigirConferencia);
                    }

                    if (!EmailUtil.isBloquearEmailExamePronto(filial, requisicao, st)) {
                        EmailUtil.criaLogEmail(filial, requisicao, null, EmailUtil.TipoEmail.RESULTADO, st, tipoIntegracao, digitosFilial, digitosRequisicao, baseWeb, usuarioConferencia, DBUtil.buscaTipoBase(st, filial));
                    }

                    if (!PushUtil.isBloquearPushExamePronto(filial, requisicao, st)) {
                        PushUtil.criaLogPushComDadosRequisicao(filial, requisicao, TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                    }

                    if (!WhatsAppUtil.isBloquearWhatsappExamePronto(filial, requisicao, st)) {
                        WhatsAppUtil.criaLogWhatsappComDadosRequisicao(filial, requisicao, TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), baseWeb);
                    }
                }
            }
        }
    }

    /**
     * Tells whether a notice was already sent for any requisition in the same multi-guide group.
     * Returns false when the filial does not group on colunaAgrupar. Otherwise returns true when
     * the first non-deleted requisition of the group with a non-null colunaRegistro has a
     * non-empty value there. Both column names go straight into the SQL text and must be real
     * column names of the queried tables.
     */
    public static boolean notificacaoJaEnviada(Integer filial, Integer requisicao, Statement st, String colunaAgrupar, String colunaRegistro) throws SQLException {

        // The CASE gives false when colunaAgrupar is null and fil_agruparmultiguiasms otherwise,
        // aliased as colunaAgrupar so the value can be read back by that name.
        String sql = "select (case when " + colunaAgrupar + " is null then false else fil_agruparmultiguiasms end) as " + colunaAgrupar + " from filiais_postocoleta where fil_codigo = " + filial;

        ResultSet rsFilialMultiguia = null;
        try {
            rsFilialMultiguia = st.executeQuery(sql);
            boolean bFilialMultiguia = false;
            if (rsFilialMultiguia.next()) {
                bFilialMultiguia = rsFilialMultiguia.getBoolean(colunaAgrupar);
            }
            if (!bFilialMultiguia) {
                return false;
            }

            StringBuilder listaRequisicoes = new StringBuilder();
            // Builds a comma list of the group's requisition codes, such as '10, 11, 12', from
            // RecepcaoUtil.verificaMultiGuias called with its last flag true.
            for (int requisicaoAtual : RecepcaoUtil.verificaMultiGuias(st, String.valueOf(filial), String.valueOf(requisicao), true)) {
                if (!listaRequisicoes.toString().isEmpty()) {
                    listaRequisicoes.append(", ");
                }
                listaRequisicoes.append(requisicaoAtual);
            }

            StringBuilder buf = new StringBuilder("select ");
            buf.append(colunaRegistro);
            buf.append(" from requisicao where fil_codigo = ").append(filial);
            // Deleted requisitions and rows whose register column is null are excluded, and only
            // the first remaining row is checked.
            buf.append(" and req_codigo in ( ").append(listaRequisicoes).append(" ) and not req_excluida");
            buf.append(" and " + colunaRegistro + " is not null");
            ResultSet reqNotificaoEnviada = st.executeQuery(buf.toString());

            if (!reqNotificaoEnviada.next()) {
                return false;
            }

            // A non-null but empty value in that row counts as not sent.
            return !Funcoes.textoVazio(reqNotificaoEnviada.getString(colunaRegistro));

        } finally {
            // Only the filial result set is closed here; under JDBC the second one closes when st
            // runs another query or is closed.
            if (rsFilialMultiguia != null) {
                rsFilialMultiguia.close();
            }
        }
    }

    /**
     * Returns true only when the bytes are non-empty and PDFBox can load them as a PDF; any load
     * error gives false.
     */
    public static boolean verificaIntegridadePDFImportado(byte[] pdf) {
        try {
            if (pdf == null || pdf.length == 0) {
                return false;
            }
            PDDocument.load(pdf);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * @return Chave de acesso da requisição
     * @throws SQLException
     */
    public static String getChaveAcessoRequisicao(Statement st, String codigoFilial, String codigoRequisicao, String senhaWebRequisicao, String baseWeb, int digitosTuboFilial, int digitosTuboRequisicao) throws SQLException {

        // Se a base web estiver agrupada para essa filial, usa a base web do agrupamento
        boolean agrupada = ExportaWeb.isBaseWebAgrupada(st, codigoFilial);
        // When grouped, the group's baseWeb replaces the argument, or an empty string when it is
        // absent, and any lookup failure is rethrown as SQLException.
        if (agrupada) {
            try {
                Map<String, Object> o = ExportaWeb.getBaseWebAgrupada(st, codigoFilial);
                baseWeb = o.get("baseWeb") != null ? o.get("baseWeb").toString() : "";
            } catch (Exception e) {
                throw new SQLException(e.getMessage());
            }
        }

        String chaveAcesso = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // The key is JSON with fields c, b and p. When grouped, c is the filial and
            // requisition, each put through Funcoes.preencheZero with the tube digit counts and
            // then joined; otherwise c is the bare requisition code. b is the base web and p the
            // requisition's web password.
            String tmp = Funcoes.preencheZero(codigoFilial, digitosTuboFilial) + Funcoes.preencheZero(codigoRequisicao, digitosTuboRequisicao);
            jsonObject.put("c", agrupada ? tmp : codigoRequisicao);
            jsonObject.put("b", baseWeb);
            jsonObject.put("p", senhaWebRequisicao);
            // IntegracaoAplicativoService encrypts the JSON. The encrypted string is then
            // Base64-encoded from its bytes in the platform default charset.
            chaveAcesso = new IntegracaoAplicativoService().encript(jsonObject.toString());
            chaveAcesso = Base64.encodeBase64String(chaveAcesso.getBytes());
        } catch (JSONException e) {
            // JSON errors are rethrown as SQLException wrapping the cause, the only checked
            // exception the method declares.
            throw new SQLException(e.getCause());
        }

        return chaveAcesso;
    }
}
