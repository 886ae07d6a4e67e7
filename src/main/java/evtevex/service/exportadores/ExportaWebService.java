/*
 * Builds the data sent to the web site for one exam of a request: the exam PDF in Base64, its
 * hash, conference date, signing user and text result, plus one PDF for each recipient group.
 * gerarDadosWeb runs the flow. It fetches the request's exams through the ExportaWebDao, sorts
 * them into six recipient lists and checks whether any exam carries a prohibition flag. It then
 * renders PDFs through exportaPdfWeb and ImpressaoResultados. The CRUD and load methods match the
 * other export services.
 */
package evtevex.service.exportadores;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.exportacao.thread.ExameWeb;
import evtevex.laboratorio.resultados.ExamesImpressos;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.exportadores.ExportaWebBean;
import evtevex.model.dao.exportadores.ExportaWebDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.exportadores.ExportaWebVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class ExportaWebService extends AbstractThreadService {

    public static final int PACIENTE = 1;
    public static final int MEDICO = 3;
    public static final int CONVENIO = 5;

    /**
     * The dao has to be an ExportaWebDao, because localizaExamesProntos casts it to that type.
     */
    public ExportaWebService() {
        dao = new ExportaWebDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof ExportaWebBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof ExportaWebBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object objeto, String filialPadrao, String uds) throws Exception {
        if (bean instanceof ExportaWebBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public Set load(String filtro) throws Exception {
        return AbstractThreadDao.load(ExportaWebBean.class, filtro);
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        return dao.loadVO(ExportaWebVO.class, filtro);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object obj, AbstractThreadVO vo, String texto, boolean um) {
        // The lookups and the filterless loads below return null, as in the other export services.
        return null;
    }

    @Override
    public AbstractThreadBean get(String chave) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String chave) throws Exception {
        return null;
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    /**
     * Localiza os exames prontos da requisicao e os agrupa por destinatario
     * (paciente, medico, convenio, destino, fiscal, responsavel)
     */
    private Map<String, List<ExameWeb>> localizaExamesProntos(String filial, String requisicao, Statement st) throws SQLException {
        List<ExameWeb> exaWeb = ((ExportaWebDao) dao).localizaExamesProntos(filial, requisicao);
        return agruparExames(exaWeb);
    }

    /**
     * All six keys are created first, so grupo.get on any of them returns a list even when the
     * request has no exams. An exam joins each list whose prohibition flag is false. An exam
     * flagged only isProibidoMedico lands in five lists, every one but medico. An exam with all
     * six flags lands in none.
     */
    private Map<String, List<ExameWeb>> agruparExames(List<ExameWeb> exames) {
        Map<String, List<ExameWeb>> grupo = new HashMap<>();
        grupo.put("paciente", new ArrayList<>());
        grupo.put("medico", new ArrayList<>());
        grupo.put("convenio", new ArrayList<>());
        grupo.put("destino", new ArrayList<>());
        grupo.put("fiscal", new ArrayList<>());
        grupo.put("responsavel", new ArrayList<>());
        for (ExameWeb exameProibido : exames) {
            if (!exameProibido.isProibidoPaciente()) {
                grupo.get("paciente").add(exameProibido);
            }
            if (!exameProibido.isProibidoMedico()) {
                grupo.get("medico").add(exameProibido);
            }
            if (!exameProibido.isProibidoConvenio()) {
                grupo.get("convenio").add(exameProibido);
            }
            if (!exameProibido.isProibidoDestino()) {
                grupo.get("destino").add(exameProibido);
            }
            if (!exameProibido.isProibidoFiscal()) {
                grupo.get("fiscal").add(exameProibido);
            }
            if (!exameProibido.isProibidoResponsavel()) {
                grupo.get("responsavel").add(exameProibido);
            }
        }
        return grupo;
    }

    /**
     * Splits one group into two parallel arrays, codes in slot 0 and material codes in slot 1,
     * where index i of both describes the same exam. For example, exams A with material 1 and B
     * with material 2 give {A, B} and {"1", "2"}. A missing group gives two empty arrays.
     */
    private Object[] pegarParametrosGeracao(Map<String, List<ExameWeb>> grupo, String grupoBusca) {
        Object[] parametro = new Object[2];
        String[] exames = new String[(grupo.get(grupoBusca) == null ? 0 : grupo.get(grupoBusca).size())];
        String[] materiais = new String[(grupo.get(grupoBusca) == null ? 0 : grupo.get(grupoBusca).size())];
        int pos = 0;
        if (grupo.get(grupoBusca) != null) {
            for (ExameWeb examesProibido : grupo.get(grupoBusca)) {
                exames[pos] = examesProibido.getCodigoExame();
                materiais[pos] = examesProibido.getCodigoMaterial().toString();
                pos++;
            }
        }
        parametro[0] = exames;
        parametro[1] = materiais;
        return parametro;
    }

    /**
     * Stops at the first exam with any flag set. An exam with some but not all flags still sits in
     * at least one list, so it is found. An exam barred from all six sits in no list and cannot by
     * itself make this return true.
     */
    private boolean localizaExamesProibidos(Map<String, List<ExameWeb>> grupo) {
        boolean retorno = false;
        for (String key : grupo.keySet()) {
            List<ExameWeb> exames = grupo.get(key);
            for (ExameWeb exame : exames) {
                if (exame.isProibidoConvenio() || exame.isProibidoMedico() || exame.isProibidoPaciente()
                        || exame.isProibidoDestino() || exame.isProibidoFiscal() || exame.isProibidoResponsavel()) {
                    retorno = true;
                    break;
                }
            }
            if (retorno) {
                break;
            }
        }
        return retorno;
    }

    /**
     * Gera dados para geracao de um xml da integracao com site
     *
     * @param xmlExportaWeb - XML da exame da tabela de exportacao_web
     */
    public Map<String, String> gerarDadosWeb(String xmlExportaWeb, String codigoFilial, String codigoRequisicao, Statement st) throws SQLException {
        // The tags read from the export XML name the single exam whose PDF, hash and result fields
        // are returned.
        String codigoExame = StringUtil.getValor(xmlExportaWeb, "codigoExameRequisicao");
        String codigoMaterialExame = StringUtil.getValor(xmlExportaWeb, "materialExameRequisicao");

        Map<String, List<ExameWeb>> grupo = localizaExamesProntos(codigoFilial, codigoRequisicao, st);
        boolean temExameProibido = localizaExamesProibidos(grupo);

        boolean gerarPdfWeb = true;
        String arquivoPdf = "";

        Map<String, String> listaDados = new HashMap<>();
        // Each one-element array fills its slot only when contemValor accepts it, so a blank code
        // leaves that slot null and it reaches imprimirExames as null.
        Object[] parametro = new Object[2];
        String[] exames = {codigoExame};
        String[] materiais = {codigoMaterialExame};
        if (contemValor(exames)) {
            parametro[0] = exames;
        }
        if (contemValor(materiais)) {
            parametro[1] = materiais;
        }

        StringUtil.getValor(xmlExportaWeb, "situacaoExameRequisicao");

        // This first render covers only the requested exam; when it returns null the method
        // returns an empty map with none of the keys below.
        RetornoImpressaoResultados resultadoExame = exportaPdfWeb(codigoFilial, codigoRequisicao, gerarPdfWeb, parametro, arquivoPdf);
        if (contemResultado(resultadoExame)) {
            String resultadoPdf = (resultadoExame.getResultadoPdfWeb() != null ? new Base64().encodeAsString(resultadoExame.getResultadoPdfWeb()) : "");
            listaDados.put("pdfExame", getValor(resultadoPdf));
            // The six group keys start as null; in the per-group branch a recipient whose list is
            // empty keeps that null entry.
            listaDados.put("pdfPaciente", null);
            listaDados.put("pdfMedico", null);
            listaDados.put("pdfConvenio", null);
            listaDados.put("pdfDestino", null);
            listaDados.put("pdfFiscal", null);
            listaDados.put("pdfResponsavel", null);
            listaDados.put("codigoHash", ""); // Marcar se exame esta pronto (se tiver o codigo hash)
            listaDados.put("dataConferencia", "");
            listaDados.put("codigoUsuarioAssinatura", "");
            listaDados.put("resultadoTexto", "");

            // The first printed exam whose code and material match the XML fills these fields;
            // with no match they stay empty strings.
            for (ExamesImpressos examesImpressos : resultadoExame.getExames()) {
                if (mesmoExameMaterial(codigoExame, codigoMaterialExame, examesImpressos)) {
                    listaDados.put("codigoHash", getValor(examesImpressos.getRer_hash())); // Marcar se exame esta pronto (se tiver o codigo hash)
                    listaDados.put("dataConferencia", getValor(examesImpressos.getRer_dataconferencia()));
                    listaDados.put("codigoUsuarioAssinatura", getValor(examesImpressos.getUsr_codconferencia()));
                    listaDados.put("resultadoTexto", getValor(examesImpressos.getRer_resultadotexto()));
                    break;
                }
            }

            List<ExameWeb> examesConvenio = grupo.get("convenio");
            List<ExameWeb> examesMedico = grupo.get("medico");
            List<ExameWeb> examesPaciente = grupo.get("paciente");
            List<ExameWeb> examesDestino = grupo.get("destino");
            List<ExameWeb> examesFiscal = grupo.get("fiscal");
            List<ExameWeb> examesResponsavel = grupo.get("responsavel");

            //Sem exames proibidos um unico PDF serve a todos; caso contrario gera um PDF por grupo
            if (!temExameProibido) {
                // When no flag is found, each exam has either no flags (it is in all six lists) or
                // all six (it is in none), so every list holds the same exams and one render
                // serves every key.
                RetornoImpressaoResultados resultadoDestino = exportaPdfWeb(codigoFilial, codigoRequisicao, gerarPdfWeb, pegarParametrosGeracao(grupo, "destino"), arquivoPdf);
                String resultadoPdfSemBloqueio = (resultadoDestino.getResultadoPdfWeb() != null ? new Base64().encodeAsString(resultadoDestino.getResultadoPdfWeb()) : "");
                listaDados.put("pdfPaciente", resultadoPdfSemBloqueio);
                listaDados.put("pdfMedico", resultadoPdfSemBloqueio);
                listaDados.put("pdfConvenio", resultadoPdfSemBloqueio);
                listaDados.put("pdfFiscal", resultadoPdfSemBloqueio);
                listaDados.put("pdfDestino", resultadoPdfSemBloqueio);
                listaDados.put("pdfResponsavel", resultadoPdfSemBloqueio);
            } else {
                // Each non-empty group gets its own render, stored under "pdf" plus the
                // capitalised group name, so fiscal becomes pdfFiscal.
                for (String grupoExame : grupo.keySet()) {
                    if (contemRegistros(grupo, grupoExame)) {
                        RetornoImpressaoResultados resultado = exportaPdfWeb(codigoFilial, codigoRequisicao, gerarPdfWeb, pegarParametrosGeracao(grupo, grupoExame), arquivoPdf);
                        resultadoPdf = (resultado.getResultadoPdfWeb() != null ? new Base64().encodeAsString(resultado.getResultadoPdfWeb()) : "");
                        listaDados.put(getKey(grupoExame), resultadoPdf);
                    }
                }
            }
        }

        return listaDados;

    }

    private boolean mesmoExameMaterial(String codigoExame, String codigoMaterialExame, ExamesImpressos examesImpressos) {
        // Both comparisons ignore case, and the material is turned into text by concatenation, so
        // material 12 matches the XML text "12".
        return (examesImpressos.getCodigoExame().equalsIgnoreCase(codigoExame) && (codigoMaterialExame.equalsIgnoreCase(examesImpressos.getCodigoMaterial() + "")));
    }

    private boolean contemRegistros(Map<String, List<ExameWeb>> grupo, String grupoExame) {
        return grupo.get(grupoExame) != null && !grupo.get(grupoExame).isEmpty();
    }

    private String getValor(String valor) {
        String retorno = "";
        if (!Funcoes.textoVazio(valor)) {
            retorno = valor;
        }
        return retorno;
    }

    private boolean contemResultado(RetornoImpressaoResultados resultadoExame) {
        return resultadoExame != null;
    }

    /**
     * Accepts a non-null, non-empty array, but checks the content only of a one-element array. So
     * {"X"} passes, {""} fails, and {"", ""} passes.
     */
    private boolean contemValor(String[] obj) {
        return ((obj != null && obj.length > 0) && (obj.length != 1 || !Funcoes.textoVazio(obj[0])));
    }

    private String getKey(String grupoExame) {
        return "pdf" + capitalize(grupoExame);
    }

    /**
     * Only the first character is upper-cased; an empty string would make substring(0, 1) throw,
     * and the six fixed group names never do that.
     */
    private String capitalize(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Gera o PDF dos exames e materiais informados em parametros[0] e
     * parametros[1]
     */
    private RetornoImpressaoResultados exportaPdfWeb(String codigoFilial, String codigoRequisicao, boolean gerarPdfWeb, Object[] parametros, String arquivoPdf) throws SQLException {
        // Slot 0 must hold exam codes and slot 1 material codes, since both are cast to String
        // arrays, and a null slot passes through as null. A null or empty array returns null,
        // which contemResultado treats as no result.
        if (parametros != null && parametros.length > 0) {
            return ImpressaoResultados.imprimirExames(null, null, codigoFilial, codigoRequisicao, true, ParametrosGerais.getConferencia(), null, (String[]) parametros[0], (String[]) parametros[1], true, arquivoPdf, gerarPdfWeb, true, null, false, "", true, false);
        }

        return null;
    }

}
