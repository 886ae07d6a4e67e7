/*
 * Builds new label batches, and reprints existing ones, for the exams of one parent requisition,
 * using a shared ExportacaoParaAlvaro. criarLoteFilialExame and criarLotePadraoExame only choose a
 * CarregaExameRequisicao loader and forward to criarLote. criarLote resolves the filial and
 * external lab, checks through LoteAlvaroDao that exams are pending, loads their records and has
 * the exporter create the batch. When a batch code comes back, it collects the batched exams and
 * creates the collection containers. imprimirEtiquetasComLote instead prints each distinct sample
 * layout of already batched exams once on the thermal printer and stores the bytes under the
 * "alvaro" key of the result.
 */
package evtevex.laboratorio.util.impressao.exame.externo.alvaro;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaAlvaro;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ExameRequisicaoListHandler;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicaoPadrao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregarExameRequisicaoFilial;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoteAlvaro {
	/**
	 * Supplies the parent requisition, exam codes and material arrays extracted from the VO lists;
	 * every public path depends on it.
	 */
	private final ExameRequisicaoListHandler handler;
    @SuppressWarnings("unused")
	private final LoteAlvaroDao dao;
	/**
	 * Read only on the reprint path, to load the requisition records, each carrying its samples.
	 */
	private final LoteExternoExameRequisicaoService loteService;
	/**
	 * Created once per LoteAlvaro and shared by both loaders and every batch; setImpressora is
	 * called on it right before each batch is created.
	 */
	private final ExportacaoParaAlvaro alvaro = new ExportacaoParaAlvaro();
	/**
	 * Overwritten on every getImpressora call with the printer that call resolved.
	 */
	private String impressora;

    public LoteAlvaro(LoteAlvaroDao dao, ExameRequisicaoListHandler handler,
                      LoteExternoExameRequisicaoService loteService) {
        this.handler = handler;
        this.dao = dao;
        this.loteService = loteService;
    }

    /**
     * Passes labExterno through, so a non-null bean is wrapped directly instead of being looked up
     * by filial.
     */
    public RetornoImpressaoEtiquetas criarLoteFilialExame(boolean isColetaWeb,
                                                          List<ExameRequisicaoVO> listExames, String impressora,
                                                          int tipoEtiqueta, String[] exames, int[] materiais,
                                                          Statement st, int digitosTuboFilial,
                                                          int digitosTuboRequisicao, int digitosTuboTubo,
                                                          boolean agruparGuiasInterface, String filialPadrao,
                                                          int agruparInterface, Statement stEtq, Statement stEtq2,
                                                          Statement stEtq3, String variaveisLogin,
                                                          String imprimirEtiquetaTriagemSemMaterial,
                                                          boolean imprimirEtiquetaColetaSemMaterial,
                                                          boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
                                                          boolean agruparEtqPorQtde,
                                                          String tipoExportacaoInterface,
                                                          boolean tuboPrimario,
                                                          boolean utilizarCapacidadeTuboPrimario,
                                                          String tipoIntegracao, String tamanhoNomeImpressora,
                                                          String[] impressorasLocais,
                                                          ImpressorasLabExterno impressoras,
                                                          String tipoEtiquetaSoroteca,
                                                          Callable<Boolean> arquivar, Callable<Boolean> anular,
                                                          Map<String, List<InfoComplementar>> mapInfoComplementar,
                                                          Statement stEstorno, boolean isApoioWeb,
                                                          LabExternoBean labExterno) throws ImpressaoException {
        CarregaExameRequisicao carregarExameRequisicao = new CarregarExameRequisicaoFilial(alvaro);
        return criarLote(isColetaWeb, listExames, impressora, tipoEtiqueta,
                carregarExameRequisicao, exames, materiais, st, digitosTuboFilial,
                digitosTuboRequisicao, digitosTuboTubo, agruparGuiasInterface, filialPadrao, agruparInterface, stEtq,
                stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial,
                imprimirEtiquetaColetaSemMaterial,
                imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                tuboPrimario, utilizarCapacidadeTuboPrimario,
                tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca,
                arquivar, anular, mapInfoComplementar, stEstorno, isApoioWeb, labExterno);
    }

    /**
     * Passes a null lab bean, so criarLote always looks the external lab up by filial through
     * UtilExportadores.localizaLabExterno.
     */
    public RetornoImpressaoEtiquetas criarLotePadraoExame(boolean isColetaWeb,
                                                          List<ExameRequisicaoVO> listExames,
                                                          String impressora, int tipoEtiqueta, String[] exames,
                                                          int[] materiais, Statement st,
                                                          int digitosTuboFilial, int digitosTuboRequisicao,
                                                          int digitosTuboTubo, boolean agruparGuiasInterface,
                                                          String filialPadrao, int agruparInterface,
                                                          Statement stEtq, Statement stEtq2, Statement stEtq3,
                                                          String variaveisLogin,
                                                          String imprimirEtiquetaTriagemSemMaterial,
                                                          boolean imprimirEtiquetaColetaSemMaterial,
                                                          boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
                                                          boolean agruparEtqPorQtde,
                                                          String tipoExportacaoInterface,
                                                          boolean tuboPrimario,
                                                          boolean utilizarCapacidadeTuboPrimario,
                                                          String tipoIntegracao,
                                                          String tamanhoNomeImpressora,
                                                          String[] impressorasLocais,
                                                          ImpressorasLabExterno impressoras,
                                                          String tipoEtiquetaSoroteca,
                                                          Callable<Boolean> arquivar, Callable<Boolean> anular,
                                                          Map<String, List<InfoComplementar>> mapInfoComplementar,
                                                          Statement stEstorno, boolean isApoioWeb)
            throws ImpressaoException {
        CarregaExameRequisicao carregarExameRequisicao = new CarregaExameRequisicaoPadrao(alvaro);
        return criarLote(isColetaWeb, listExames, impressora, tipoEtiqueta,
                carregarExameRequisicao, exames, materiais, st, digitosTuboFilial,
                digitosTuboRequisicao, digitosTuboTubo, agruparGuiasInterface, filialPadrao, agruparInterface, stEtq,
                stEtq2, stEtq3, variaveisLogin, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
                tuboPrimario, utilizarCapacidadeTuboPrimario,
                tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca,
                arquivar, anular, mapInfoComplementar, stEstorno, isApoioWeb, null);
    }

	/**
	 * Returns a result whose exam list is empty unless the exporter returned a batch code other
	 * than -1. Failures inside the try are wrapped as ImpressaoException, while findFilial and
	 * container creation run outside it.
	 */
	private RetornoImpressaoEtiquetas criarLote(boolean isColetaWeb,
                                                List<ExameRequisicaoVO> listExames,
                                                String impressora, int tipoEtiqueta,
                                                CarregaExameRequisicao carregarExameRequisicao,
                                                String[] exames, int[] materiais, Statement st,
                                                int digitosTuboFilial, int digitosTuboRequisicao,
                                                int digitosTuboTubo, boolean agruparGuiasInterface,
                                                String filialPadrao, int agruparInterface, Statement stEtq,
                                                Statement stEtq2, Statement stEtq3,
                                                String variaveisLogin,
                                                String imprimirEtiquetaTriagemSemMaterial,
                                                boolean imprimirEtiquetaColetaSemMaterial,
                                                boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
                                                boolean agruparEtqPorQtde, String tipoExportacaoInterface,
                                                boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario,
                                                String tipoIntegracao, String tamanhoNomeImpressora,
                                                String[] impressorasLocais, ImpressorasLabExterno impressoras,
                                                String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
                                                Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar,
                                                Statement stEstorno, boolean isApoioWeb, LabExternoBean labExternoBean) throws ImpressaoException {
        RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
        List<ExameMaterial> impressos = new ArrayList<>();
        // All VOs in listExames are taken to share this parent requisition; findFilial later
        // parses it as an integer.
        String requisicao = handler.extrairRequisicaoPai(listExames);
        boolean etiquetaSelecionada = false;

        // -1 means no batch was created. It stays -1 when no exams are pending, and then no
        // containers are created and the exam list stays empty.
        int codigoLote = -1;
        // Runs before the try, so its ImpressaoException, or a NumberFormatException from parsing,
        // reaches the caller unwrapped.
        String filial = findFilial(listExames, requisicao);

        try {
            // A supplied bean takes precedence over the lookup by filial through st.
            LaboratorioExterno labExterno = labExternoBean == null ? UtilExportadores.localizaLabExterno(filial, st) : new LaboratorioExterno(labExternoBean);
            // When this check is false, the whole block is skipped and the fresh result is
            // returned with an empty exam list.
            if (LoteAlvaroDao.haExamesEnviarLabAlvaro(filial, requisicao, st, isApoioWeb, labExternoBean)) {

                List<Registro> registrosRequisicoes = carregarExameRequisicao.carregar(isColetaWeb, requisicao,
                        filial, labExterno, tipoEtiqueta, agruparGuiasInterface, st, filialPadrao, agruparInterface,
                        stEtq, stEtq2, stEtq3, variaveisLogin, digitosTuboFilial, digitosTuboRequisicao,
                        imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                        imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde,
                        tipoExportacaoInterface, digitosTuboTubo,
                        tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);

                List<Registro> listaRequisicoes = new ArrayList<>();

                // etiqueta apenas dos exames selecionados
                if (tipoEtiqueta == 3 || tipoEtiqueta == 4) {

                    Registro exa = alvaro.getExameSelecionado(requisicao, exames, registrosRequisicoes);
                    if (exa != null && exa.getQtdeColunas() > 0) {
                        listaRequisicoes.add(exa);
                    }

                    registrosRequisicoes.clear();
                    etiquetaSelecionada = true;
                }
                // The exporter is given the printer here because its criarLote call receives no
                // printer argument.
                alvaro.setImpressora(impressora);
                // retorno is passed in and replaced by the exporter's result; if both lists are
                // empty, an empty list is sent.
                retorno = alvaro.criarLote(registrosRequisicoes.isEmpty() ? listaRequisicoes : registrosRequisicoes,
                        etiquetaSelecionada, isColetaWeb, agruparInterface, st, stEtq2, stEtq3, variaveisLogin,
                        agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
                        imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
                        agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao,
                        digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
                        tamanhoNomeImpressora,
                        impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular,
                        mapInfoComplementar, filialPadrao, stEstorno);
                // This batch code alone decides below whether containers are created and batched
                // exams are reported.
                codigoLote = retorno.getCodigoLote();
            }
        } catch (Exception e) {
            // Any exception from the lab lookup, pending check, loading or batch creation, checked
            // or unchecked, becomes an ImpressaoException. The original message is appended after
            // a line break and the cause is kept.
            throw new ImpressaoException("Não foi possível criar lote Álvaro\n" + e.getMessage(), e);
        }
        // Zero and positive codes both count as a created batch; only the -1 sentinel skips this
        // block.
        if (codigoLote > -1) {
            impressos.addAll(buscarExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st));
            // Creates containers for the requisition only after the batch exists; an exception
            // thrown here is not wrapped by the catch above.
            ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb, filial, requisicao, tipoEtiqueta, true, true,
                st, stEtq, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, agruparInterface,
                    agruparGuiasInterface, null, null);
        }

        // Replaces any exam list the exporter put on retorno with the exams found in a batch.
        retorno.setExames(impressos);
        return retorno;
    }

    /**
     * Finds the VO whose id equals the parsed requisition and returns its filial code as text. A
     * VO without a filial raises an ImpressaoException, and a non-numeric requisicao raises a
     * NumberFormatException from Integer.valueOf.
     */
    private String findFilial(List<ExameRequisicaoVO> exames, String requisicao) throws ImpressaoException {
    	ExameRequisicaoVO exameRequisicao = handler.findByID(Integer.valueOf(requisicao), exames);
        FilialVO filial = exameRequisicao.getFilial();
        if (filial != null) {
            return String.valueOf(filial.getCodigo());
        }
        throw new ImpressaoException("Não foi possível verificar filial do exame");

    }

    /**
     * Turns the batched rows into exam and material pairs and skips pairs already collected. For
     * example, rows (A,1), (A,1) and (B,2) give two pairs, provided ExameMaterial compares by
     * value.
     */
    private List<ExameMaterial> buscarExamesComLote(String filial, String requisicao,
                                                    String[] exames, int[] materiais,
                                                    int agruparInterface, Statement st) {
        List<ExameMaterial> listaExamesNaoImprimir = new ArrayList<>();
        List<Registro> examesComLote = UtilExportadores.verificaExamesComLote(filial, requisicao, exames, materiais, agruparInterface, st);
        for (Registro r : examesComLote) {
            // Column names are lowercased before the lookup, so the row keys read are codigoexame
            // and codigomaterial.
            ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()),
                    r.getInt("codigoMaterial".toLowerCase()));
            if (!listaExamesNaoImprimir.contains(exameMaterial)) {
                listaExamesNaoImprimir.add(exameMaterial);
            }
        }
        return listaExamesNaoImprimir;
    }


    /**
     * Reprints the labels of exams in the list that already belong to a batch and returns those
     * exams. It also changes retorno: its label map becomes one holding only the "alvaro" entry,
     * and its exam list is set to the returned list.
     */
    public List<ExameMaterial> imprimirEtiquetasComLote(List<ExameRequisicaoVO> exames, String impressora,
                                                        int agruparInterface, ImpressorasLabExterno impressoras,
                                                        String tamanhoNomeImpressora, String[] impressorasLocais,
                                                        Statement st, Statement st2, boolean isColetaWeb,
                                                        RetornoImpressaoEtiquetas retorno, boolean agruparGuiasInterface,
                                                        Callable<Boolean> arquivar, Callable<Boolean> anular, String filialPadrao) throws ImpressaoException {
        List<ExameMaterial> impressos = new ArrayList<>();
        ArrayList<String> amostrasExame = new ArrayList<>();

        // The filial is read from the first VO, so an empty list throws IndexOutOfBoundsException,
        // and all VOs are taken to share this filial.
        String filial = String.valueOf(exames.get(0).getFilial().getCodigo());
        String requisicao = handler.extrairRequisicaoPai(exames);
        String[] codExames = handler.extrairExames(exames).toArray(new String[0]);
        int[] materiais = handler.extrairMateriaisArray(exames);

        // getImpressora chooses the printer, and Impressao.comparaNomeImpressoraReduzido matches
        // it against the local printer names before the thermal printer is built.
        ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(getImpressora(agruparInterface,
                impressoras), tamanhoNomeImpressora, impressorasLocais), isColetaWeb);

        // This is only a presence check: when it yields null or an empty list, carregarRegistro
        // returns no records and no new labels are printed.
        List<Registro> listaExamesLotesAlvaro = LoteAlvaroDao.verificaExamesComLote(filial, requisicao, codExames, materiais, st,
                agruparGuiasInterface, agruparInterface);
        List<Registro> listaRegistro = carregarRegistro(filial, requisicao, listaExamesLotesAlvaro, st, st2, agruparGuiasInterface, filialPadrao);
        // Every record's exam is reported as printed, but layouts are kept in first-seen order
        // without duplicates. For example, two exams that share one layout string give one label.
        for (Registro reg : listaRegistro) {
            @SuppressWarnings("unchecked")
            List<Registro> amostras = (List<Registro>) reg.getValor("amostras");
            ExameMaterial exa = new ExameMaterial(reg.getString("exa_codigo"),
                    reg.getInt("mco_codigo"));
            impressos.add(exa);
            for (Registro amostra : amostras) {
                String etq = amostra.getString("layout");
                if (!amostrasExame.contains(etq)) {
                    amostrasExame.add(etq);
                }
            }
        }
        List<byte[]> etiquetas = new ArrayList<byte[]>();
        for (String etq : amostrasExame) {
            // Ok, montando etiquetas de lote.
            etiquetas.add(termica.imprimirDireto("N\r\n" + etq, true, st, isColetaWeb, arquivar, anular));
        }

        Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
        // Labels already stored on retorno under "alvaro" are appended after the new ones. If the
        // map is null or empty, an empty list is used; if the map lacks the key, get returns null
        // and the check below skips the append.
        List<byte[]> etq = (retorno.getEtiquetasLabExterno() == null || retorno.getEtiquetasLabExterno().isEmpty() ?
                new ArrayList<byte[]>() : retorno.getEtiquetasLabExterno().get("alvaro"));
        if (etq != null) {
            etiquetas.addAll(etq);
        }
        // A new map replaces the old one, so labels that retorno held under any other key are no
        // longer on it.
        etiquetasLab.put("alvaro", etiquetas);
        retorno.setEtiquetasLabExterno(etiquetasLab);
        retorno.setExames(impressos);
        return impressos;
    }

    /**
     * Prefers the dedicated printer. If that is empty, it uses the triage printer, or the
     * collection printer when agruparInterface is 0. For example, an empty dedicated printer with
     * agruparInterface 1 gives the triage printer. The chosen value is also stored in the
     * impressora field.
     */
    public String getImpressora(int agruparInterface, ImpressorasLabExterno impressoras) {
        impressora = impressoras.getImpressoraAlvaro();
        if (Funcoes.textoVazio(impressora)) {
            impressora = impressoras.getImpressoraEtqTriagem();
            if (agruparInterface == 0) {
                impressora = impressoras.getImpressoraEtqColeta();
            }
        }
        return impressora;
    }

    private List<Registro> carregarRegistro(String filial, String requisicao,
                                            List<Registro> listaExamesLotesAlvaro, Statement st, Statement st2,
                                            boolean agruparGuiasInterface, String filialPadrao) throws ImpressaoException {
        List<Registro> registro = new ArrayList<Registro>();
        // The service is queried only when at least one batched exam was found; otherwise an empty
        // list is returned.
        if (listaExamesLotesAlvaro != null && !listaExamesLotesAlvaro.isEmpty()) {
            try {
                registro = loteService.requisicaoEnviadaParaAlvaro(requisicao, filial, true, st, st2,
                        agruparGuiasInterface, filialPadrao);
            } catch (Exception e) {
                // Service failures of any kind are rethrown as ImpressaoException, with the
                // original message appended and the cause kept.
                throw new ImpressaoException("Não foi possível verificar laboratório externo para a requisição.\n"
                        + e.getMessage(), e);
            }
        }
        return registro;
    }
}
