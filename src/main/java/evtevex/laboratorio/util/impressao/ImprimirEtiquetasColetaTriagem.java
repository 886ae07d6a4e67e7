/*
 * Prints collection and triage specimen labels for a laboratory requisition and records in the
 * database which exams and tubes received a label. The public imprimir overloads fill defaults
 * from station and global parameters and reach the instance imprimir. That method first hands
 * matching exams to the external-lab print service and stamps them as printed. It then runs
 * criaEtiqueta, through geraModeloDados, to read the rows built by getSQL and pack exams into
 * Etiqueta objects by tube, sector, material and volume, writing print dates, tube codes and
 * history as it goes. The resulting grid is rendered with the filial's layout as a report, PDF
 * bytes or thermal text, optionally followed by interface export. The static codigoConvenio and
 * codigoDestino are written while rows are read and read afterwards to choose the layout, so the
 * grid must be built before the layout lookup.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoExameLabExternoService;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.relatorio.Gerador;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.util.ExameUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.util.Objects;
import javax.print.PrintService;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.util.impressao.exame.ArrayListAgrupadorDados;
import evtevex.laboratorio.util.impressao.exame.DadosGrupoExame;
import java.sql.Array;
import java.util.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.sql.Time;
import java.sql.Timestamp;
import evtevex.laboratorio.util.parsers.Protocolo;

public class ImprimirEtiquetasColetaTriagem {

    /**
     * Label type codes used across the class: 1 and 3 are the collection kinds accepted by
     * isEtiquetaColeta, and 2 and 4 are the triage kinds. Many tests below compare the raw numbers
     * rather than these constants, so adding a type means finding each such comparison, in SQL
     * building, column choice and interface export alike.
     */
    public static final int TIPO_COLETA = 1;
    public static final int TIPO_TRIAGEM = 2;
    public static final int TIPO_COLETA_SELECIONADA = 3;
    public static final int TIPO_TRIAGEM_SELECIONADA = 4;
    /**
     * Shared by every call and thread because it is static. criaEtiqueta overwrites it with
     * con_codigo on each row it reads, and the layout lookups in imprimirEtiquetasEvtevex and
     * getEtiquetasTermica then use whatever value the last row left, so the label rows must be
     * read before the layout is chosen.
     */
    private static String codigoConvenio;
    /**
     * Same lifecycle as codigoConvenio, holding des_codigo from the last row criaEtiqueta read;
     * the pair is passed together to ExameUtil.getCodigoLayout to pick the layout code.
     */
    private static String codigoDestino;

    /**
     * Entry point with no exam or material filter, so every eligible exam of the requisition is
     * considered. It reaches the deeper overloads with isImpressaoAutomatica true and
     * mostrarMensagem true, and drops their boolean result.
     */
    public static void imprimir(final String filial, final String requisicao, final boolean reimprimir,
                                final String usuario, final int tipoEtiqueta) throws Exception {
        imprimir(filial, requisicao, null, null, reimprimir, usuario, tipoEtiqueta, true);
    }

    /**
     * Reprint of the whole requisition: reimprimir and mostrarMensagem are forced to true and
     * isImpressaoAutomatica to false, and the returned flag is whatever the label stage reported
     * through isImprimiu.
     */
    public static boolean imprimir(final String filial, final String requisicao, final String usuario,
                                   final int tipoEtiqueta) throws Exception {
        return imprimir(filial, requisicao, null, null, true, usuario, tipoEtiqueta, true, false);
    }

    /**
     * Convenience form that fixes isEnviarEtiquetaComoApoio to false and passes every other
     * argument unchanged to the full geraModeloDados.
     */
    private static ModeloGridTable geraModeloDados(final boolean isColetaWeb, final String filial, final String requisicao,
                                                  final String[] exames, final int[] materiais, final boolean reimprimir, final String[] campos,
                                                  final String situacaoAdicional, final Statement stEtiquetas, final Statement stExamesRecoleta,
                                                  final Statement stAuxiliar, final String usuario, final int tipoEtiqueta, final boolean atualizarCodigoApoiado,
                                                  final ListaExameMaterial<ExameMaterial> listaExamesHPDirectNaoImprimir,
                                                  final List<ParametroSet> listExames, final boolean agruparGuiasInterface,
                                                  final String parametroImprimirEtqTriagemSemMaterial,
                                                  final boolean parametroImprimirEtqColetaSemMaterial,
                                                  final boolean parametroImprimirEtqColetaSelecionadaSemMaterial,
                                                  final boolean agruparEtiquetaPorQtde, final String tipoExportacaoInterface,
                                                  final int agruparInterface, final int digitosTuboFilial,
                                                  final int digitosTuboRequisicao, final int digitosTuboTubo,
                                                  final boolean tuboPrimario, final boolean utilizarCapacidadeTuboPrimario,
                                                  final boolean isImpressaoAutomatica) throws SQLException {
        return geraModeloDados(isColetaWeb, filial, requisicao, exames, materiais, reimprimir, campos, situacaoAdicional,
                stEtiquetas, stExamesRecoleta, stAuxiliar, usuario, tipoEtiqueta, atualizarCodigoApoiado,
                listaExamesHPDirectNaoImprimir, listExames, false,
                agruparGuiasInterface, parametroImprimirEtqTriagemSemMaterial, parametroImprimirEtqColetaSemMaterial,
                parametroImprimirEtqColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde, tipoExportacaoInterface,
                agruparInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
                utilizarCapacidadeTuboPrimario, isImpressaoAutomatica);
    }

    /**
     * Converts the labels produced by criaEtiqueta into a ModeloGridTable whose columns are
     * campos, one row per Etiqueta. Building the model is not read-only, because criaEtiqueta
     * stamps print dates, recipient rows and history while it reads. Each cell comes from a named
     * special case or, failing those, from Etiqueta.getValue with the column name.
     */
    private static ModeloGridTable geraModeloDados(final boolean isColetaWeb, final String filial, final String requisicao,
                                                  final String[] exames, final int[] materiais, final boolean reimprimir, final String[] campos,
                                                  final String situacaoAdicional, final Statement stEtiquetas, final Statement stExamesRecoleta,
                                                  final Statement stAuxiliar, final String usuario, final int tipoEtiqueta, final boolean atualizarCodigoApoiado,
                                                  final ListaExameMaterial<ExameMaterial> listaExamesHPDirectNaoImprimir,
                                                  final List<ParametroSet> listExames, final boolean isEnviarEtiquetaComoApoio,
                                                  final boolean agruparGuiasInterface,
                                                  final String parametroImprimirEtqTriagemSemMaterial,
                                                  final boolean parametroImprimirEtqColetaSemMaterial,
                                                  final boolean parametroImprimirEtqColetaSelecionadaSemMaterial,
                                                  final boolean agruparEtiquetaPorQtde, final String tipoExportacaoInterface,
                                                  final int agruparInterface, final int digitosTuboFilial,
                                                  final int digitosTuboRequisicao, final int digitosTuboTubo,
                                                  final boolean tuboPrimario, final boolean utilizarCapacidadeTuboPrimario,
                                                  final boolean isImpressaoAutomatica) throws SQLException {

		List<Etiqueta> listaEtiquetas = null;
		
		// The empty codLabExterno is what criaEtiqueta hands to
		// DBUtil.requisicaoAgrupaMultiguiasLabExterno when it asks whether this requisition's
		// guides are grouped, so that check is made without a specific lab code.
		listaEtiquetas = criaEtiqueta(isColetaWeb, filial, requisicao, exames, materiais, reimprimir, situacaoAdicional, stEtiquetas,
				stExamesRecoleta, stAuxiliar, usuario, tipoEtiqueta,
            atualizarCodigoApoiado, listaExamesHPDirectNaoImprimir, listExames, isEnviarEtiquetaComoApoio,
            "", agruparGuiasInterface,
            parametroImprimirEtqTriagemSemMaterial, parametroImprimirEtqColetaSemMaterial,
            parametroImprimirEtqColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde,
            tipoExportacaoInterface, agruparInterface, digitosTuboFilial, digitosTuboRequisicao,
            digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, isImpressaoAutomatica);
		
		// The model takes its column names from campos, so cells follow the caller's column order.
		// An empty or null label list still yields a model with those columns and no rows, and
		// callers detect that case through getRowCount.
		ModeloGridTable modeloDados = new ModeloGridTable(campos);

        if (listaEtiquetas != null && !listaEtiquetas.isEmpty()) {
            int ultimaPosicao = 0;
            int linha = 0;
            
            Map<String, Object> respostasRequisicao;
            
            for (int i = 0; i < listaEtiquetas.size(); i++) {
                // Columns are filled left to right. Every branch advances ultimaPosicao by
                // exactly one, so the cell order follows campos.
                ultimaPosicao = 0;
                Etiqueta c = listaEtiquetas.get(i);
                modeloDados.addLine(new Object[campos.length]);
                linha = modeloDados.getRowCount() - 1;
                
                respostasRequisicao  = null;
                
                for (int j = 0; j < campos.length; j++) {
                	if (campos[j].equalsIgnoreCase("quantidadeEtiquetas")) {
                		// Every row receives the same value, the total number of labels in the
                		// list; with three labels each row holds 3 in this column.
                		modeloDados.setValueAt(listaEtiquetas.size(), linha, ultimaPosicao++);
                	
                	} else if (campos[j].equalsIgnoreCase("tipoRecebimentoProdutoRequisicao")) {
                		modeloDados.setValueAt(Tipos.tipoRecebimentoProduto(c.tipoRecebimentoProdutoRequisicao), linha, ultimaPosicao++);
                	
                    } else if (campos[j].equalsIgnoreCase("exameParaRecoleta")) {
                    	// Runs one query per row for this column: true when any exam/material pair
                    	// merged onto this label currently has a situation row with R in
                    	// examerequisicaosituacoes, false for an empty pair list.
                    	modeloDados.setValueAt(getExamesParaRecoleta(stExamesRecoleta, filial, 
                    			requisicao, c.exameParaRecoleta), linha, ultimaPosicao++);
                    } else if (campos[j].equalsIgnoreCase("dadosClinicosRequisicao")) {
                    	String dadosClinicos = StringUtil.removeCaractere(c.dadosClinicosRequisicao, '\"');
                    	modeloDados.setValueAt(dadosClinicos.trim(), linha, ultimaPosicao++);
                    } else if (campos[j].equalsIgnoreCase("guiaRequisicao")) {
                    	// A null guide becomes an empty string so the trim below cannot throw.
                    	String guiaRequisicao = (c.guiaRequisicao == null ? "" : c.guiaRequisicao);
                    	modeloDados.setValueAt(guiaRequisicao.trim(), linha, ultimaPosicao++);
                    } else if (campos[j].equalsIgnoreCase("codigoUsuarioAbertura")) {
                    	modeloDados.setValueAt(c.codigoUsuarioAbertura, linha, ultimaPosicao++);
                    } else if (campos[j].equalsIgnoreCase("nomeUsuarioAbertura")) {
                    	modeloDados.setValueAt(c.nomeUsuarioAbertura, linha, ultimaPosicao++);
                    } else if (campos[j].equalsIgnoreCase("caracteristicasSanitariasProdutoRequisicao")) {
                    	
                    	String caracteristicasSanitariasProdutoRequisicao = (c.caracteristicasSanitariasProdutoRequisicao == null ? "" : c.caracteristicasSanitariasProdutoRequisicao);
                    	modeloDados.setValueAt(caracteristicasSanitariasProdutoRequisicao.trim(), linha, ultimaPosicao++);
                    } else if (campos[j].equalsIgnoreCase("perguntasRequisicao") && null != c.perguntasRequisicao 
                    		&& !Funcoes.textoVazio(c.perguntasRequisicao)) { 
                    	
                    	// Parsing the question text here fills respostasRequisicao for the rest of
                    	// this row only, so the perguntasRequisicao column must come before the
                    	// answer columns in campos. Answer columns met earlier, and every answer
                    	// column when the question text is empty, fall through to getValue
                    	// instead.
                    	respostasRequisicao = Resultado.getCamposResultado(c.perguntasRequisicao);
                    			
                    	modeloDados.setValueAt(c.perguntasRequisicao, linha, ultimaPosicao++);
                    } else if (respostasRequisicao != null && !respostasRequisicao.isEmpty()
                    		&& respostasRequisicao.containsKey(campos[j].toLowerCase())){
                    	
                    	// Fills every column named after an answer to the requisition questions
                    	int line = linha;
                    	respostasRequisicao.entrySet().forEach(k -> {
                    		// Each answer is written at its own column index, so the first
                    		// matching column fills all answer columns of the row at once; later
                    		// answer columns repeat the same writes and only ultimaPosicao moves
                    		// forward.
                    		int pos = ArraysUtil.indice(campos, k.getKey());
                    		if (pos > -1) {
                    			modeloDados.setValueAt(k.getValue(), line, pos);
                    		}
                    	});
                    	ultimaPosicao++;
                    } else {
                        modeloDados.setValueAt(c.getValue(campos[j]), linha, ultimaPosicao++);
                    }
                }
            }
        }

        return modeloDados;
    }

    /**
     * Tells whether any exam/material pair gathered on a label is in situation R. Null or empty
     * input returns false without touching the database; otherwise one count query with a bind
     * pair per exam is prepared on the connection behind st and closed, with its result set,
     * before returning.
     */
    public static boolean getExamesParaRecoleta(final Statement st, final String filial, final String requisicao,
    		final ArrayList<ExameAdicionado> exames) throws SQLException {
		if (exames == null || exames.size() == 0)
			return false;

        final StringBuilder buf = new StringBuilder();

        buf.append("select count(req_codigo) from examerequisicaosituacoes ");
        buf.append("where fil_codigo = ?");
        buf.append("  and req_codigo = ?");
        buf.append("  and (");
        // Two exams give (exa_codigo = ? and mco_codigo = ?) or (exa_codigo = ? and mco_codigo =
        // ?) inside the outer brackets, so bind positions 3 and 4 take the first pair and 5 and 6
        // the second, after filial and requisition in 1 and 2.
        for (int i = 0; i < exames.size(); i++) {
            buf.append("(").append("exa_codigo = ? ");
            buf.append(" and ").append("mco_codigo = ?").append(")");
            if (exames.size() > 1 && i < exames.size() - 1) {
                buf.append(" or ");
            }
        }
        buf.append(") and ers_situacao = '").append("R").append("'");

        try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
            int indice = 1;
            ps.setString(indice++, filial);
            ps.setString(indice++, requisicao);
            for (int i = 0; i < exames.size(); i++) {
                ps.setString(indice++, exames.get(i).codigoExame);
                ps.setObject(indice++, exames.get(i).codigoMaterial);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // An empty result and a zero count both give false; only a positive count returns
                // true.
                return rs.next() && rs.getInt(1) > 0;
            }
        }
	}

    /**
     * Prints with the requested exam and material filters and user messages enabled, discarding
     * the boolean returned by the deeper overload.
     */
    public static void imprimir(final String filial, final String requisicao, final String[] exames, final int[] materiais,
                                final boolean reimprimir, final String usuario, final int tipoEtiqueta,
                                final boolean isImpressaoAutomatica) throws Exception {
        imprimir(filial, requisicao, exames, materiais, reimprimir, usuario, tipoEtiqueta, true, isImpressaoAutomatica);
    }

	/**
	 * Adds impressaoAutomaticaColetaSelecionada true and isAgendamento false before delegating;
	 * the result tells whether the label stage reported success.
	 */
	public static boolean imprimir(final String filial, final String codigoRequisicao, final String[] exames,
								   final int[] materiais, final boolean reimprimir, final String usuario,
								   final int tipoEtiqueta, final boolean mostrarMensagem, final boolean isImpressaoAutomatica)
				throws Exception {
    	return imprimir(filial, codigoRequisicao, exames, materiais, reimprimir, usuario, tipoEtiqueta,
				mostrarMensagem, true, false, isImpressaoAutomatica);
	}

	/**
	 * Fixes naoEnviaParaImpressora to true and forwards every other argument unchanged.
	 */
	public static boolean imprimir(final String filial, final String codigoRequisicao, final String[] exames,
								   final int[] materiais, final boolean reimprimir, final String usuario,
								   final int tipoEtiqueta, final boolean mostrarMensagem,
								   final boolean impressaoAutomaticaColetaSelecionada, final boolean isAgendamento,
								   final boolean isImpressaoAutomatica)
				throws Exception {
    	return imprimir(filial, codigoRequisicao, exames, materiais, reimprimir, usuario, tipoEtiqueta,
				mostrarMensagem, true, impressaoAutomaticaColetaSelecionada,  isAgendamento, isImpressaoAutomatica);
	}

	/**
	 * Desktop entry point. It gathers printer names and flags from ParametrosLocais and
	 * ParametrosGerais, opens its own statements and runs the instance imprimir with isColetaWeb
	 * and isApoioWeb both false and an empty complementary-information map.
	 */
	public static boolean imprimir(final String filial, final String codigoRequisicao, final String[] exames,
								   final int[] materiais, final boolean reimprimir, final String usuario,
								   final int tipoEtiqueta, final boolean mostrarMensagem, final boolean naoEnviaParaImpressora,
								   final boolean impressaoAutomaticaColetaSelecionada, final boolean isAgendamento,
								   final boolean isImpressaoAutomatica)
				throws Exception {

		// One printer name per external-lab web service is read from station parameters, plus the
		// triage, collection and report printers; one of the service printers is set to an empty
		// string rather than read from a parameter.
		final ImpressorasLabExterno impressoras = new ImpressorasLabExterno();

		impressoras.setImpressoraAlvaro(ParametrosLocais.getParametro("impressoraWebServiceAlvaro"));
		impressoras.setImpressoraDiagnosticosBrasil(ParametrosLocais.getParametro("impressoraWebServiceDb"));
		impressoras.setImpressoraIndLab("");
		impressoras.setImpressoraEvtevexWS(ParametrosLocais.getParametro("impressoraEvtevexWs"));
		impressoras.setImpressoraMercolab(ParametrosLocais.getParametro("impressoraWebServiceMercolab"));
		impressoras.setImpressoraPardini(ParametrosLocais.getParametro("impressoraWebServiceHp"));
		impressoras.setImpressoraRedeWS(ParametrosLocais.getParametro("impressoraWebServiceRede"));
		impressoras.setImpressoraSoftLab(ParametrosLocais.getParametro("impressoraWebServiceSoftLab"));
		impressoras.setImpressoraShift(ParametrosLocais.getParametro("impressoraWebServiceShift"));
		impressoras.setImpressoraMaricondi(ParametrosLocais.getParametro("impressoraWebServiceMaricondi"));
		impressoras.setImpressoraSaoMarcos(ParametrosLocais.getParametro("impressoraWebServiceSm"));

		impressoras.setImpressoraEtqTriagem(ParametrosLocais.getParametro("impressoraEtqTriagem"));
		impressoras.setImpressoraEtqColeta(ParametrosLocais.getParametro("impressoraEtqColeta"));
		impressoras.setImpressoraRelatorio(ParametrosLocais.getParametro("impressoraRelatorio"));

		// Several statements are needed because criaEtiqueta keeps its row cursor open on the
		// first statement while it runs queries and updates on the others; executing on a
		// statement closes the result set it currently holds.
		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		final Statement st3 = Conexao.getStatement();
		final Statement st4 = Conexao.getStatement();
		final Statement stEstorno = Conexao.getStatement();

		ImprimirEtiquetasColetaTriagem etiqueta = new ImprimirEtiquetasColetaTriagem();
		// Argument order matters here: st2 to st4 arrive as st1, st2 and stAuxiliarMulti,
		// getTuboPrimario lands in verificarCapacidadeTuboPrimario and
		// isUtilizarCapacidadeTuboPrimario in apagarCapacidadeTuboPrimario, and those two later
		// reach geraModeloDados as tuboPrimario and utilizarCapacidadeTuboPrimario.
		final RetornoImpressaoEtiquetas retorno = etiqueta.imprimir(false, filial,
				codigoRequisicao, exames, materiais, reimprimir, usuario, tipoEtiqueta, mostrarMensagem,
				naoEnviaParaImpressora, impressaoAutomaticaColetaSelecionada, isAgendamento,
				ParametrosLocais.getParametro("impressoraEtqColeta"), ParametrosLocais.getParametro("impressoraEtqTriagem"),
				ParametrosGerais.getAgruparInterface(), ParametrosGerais.isAgruparGuiasInterface(), st, st2, st3, st4,
				Variaveis.filialPadrao, ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"),
				ParametrosGerais.isAgruparEtiquetaPorQtde(), ParametrosGerais.getDigitosTuboFilial(),
				ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
				ParametrosGerais.getTipoExportacaoInterface(), ParametrosGerais.getLayCodigo(),
				ParametrosLocais.getParametro("tamanhoNomeImpressoras"), Funcoes.getNomeImpressorasLocais(),
				ParametrosLocais.getParametro("cabecalhoEtiqueta") == null ? "" : ParametrosLocais.getParametro("cabecalhoEtiqueta"),
				ParametrosGerais.getExportarInterface(), ParametrosGerais.getTuboPrimario(),
                ParametrosGerais.isUtilizarCapacidadeTuboPrimario(),
				impressoras, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getTipoEtiquetaSoroteca(),
				() -> {
					// arquivar wraps Conexao.arquivaSQL and turns any exception into false, so a
					// failure shows only in the callback's return value and is never thrown to the
					// print code.
					try {
						Conexao.arquivaSQL();
						return true;
					} catch (final Exception e) {
						return false;
					}
				},
				() -> {
					// anular wraps Conexao.anulaSQL in the same way, returning false instead of
					// throwing.
					try {
						Conexao.anulaSQL();
						return true;
					} catch (final Exception e) {
						return false;
					}
				}, new HashMap<>(), ParametrosGerais.getCasasPrecoExame(),
                ParametrosGerais.getArredondamentoPrecoExame(), stEstorno,
                false, isImpressaoAutomatica);


		Conexao.fecharStatement(st, st2, st3, st4);

		// The flag comes from imprimirEtiquetasEvtevex, which sets it true first and clears it
		// when the grid has no rows, no usable layout is found or the thermal XML document cannot
		// be closed.
		return retorno.isImprimiu();
	}



	/**
	 * Runs the whole print flow for one requisition with caller-supplied statements, printers,
	 * settings and commit callbacks: the optional external-lab stage, stamping of the exams it
	 * printed, building the label grid for the remaining exams and rendering it through the
	 * filial's layout.
	 */
	public RetornoImpressaoEtiquetas imprimir ( boolean isColetaWeb,
								   				String filial,
								   				String codigoRequisicao,
								   				String[] exames,
								   				int[] materiais,
								   				boolean reimprimir,
												String usuario,
								   				int tipoEtiqueta,
								   				boolean mostrarMensagem,
								   				boolean naoEnviaParaImpressora,
								   				boolean impressaoAutomaticaColetaSelecionada,
								   				boolean isAgendamento,
								   				String impressoraEtqColeta,
								   				String impressoraEtqTriagem,
												int agruparInterface,
												boolean agruparGuiasInterface,
												Statement st,
												Statement st1,
												Statement st2,
												Statement stAuxiliarMulti,
												String filialPadrao,
								   				String parametroImprimirEtqTriagemSemMaterial,
								   				boolean parametroImprimirEtqColetaSemMaterial,
								   				boolean parametroImprimirEtqColetaSelecionadaSemMaterial,
												boolean agruparEtiquetaPorQtde,
												int digitosTuboFilial,
												int digitosTuboRequisicao,
												int digitosTuboTubo,
												String tipoExportacaoInterface,
												int layout,
												
												String tamanhoNomeImpressora,
												String impressoras[],
												String cabecalhoEtiquetaEstacao,
												int exportacaoInterfaceInt,
												boolean verificarCapacidadeTuboPrimario,
												boolean apagarCapacidadeTuboPrimario,
												ImpressorasLabExterno impressorasLocaisLabExt,
												String tipoIntegracao,
												String tipoEtiquetaSoroteca,
												Callable<Boolean> arquivar,
												Callable<Boolean> anular,
												Map<String,List<InfoComplementar>> infoComplementarSistemaFilial,
												int qtdCasasExameInfoComplementar,
												RoundingMode qtdArredondamentoExameInfoComplementar,
												Statement stailiarEstorno,
												boolean isApoioWeb,
												boolean isImpressaoAutomatica
			) throws Exception {
		// Both callbacks are required; if either is null the method returns null before any query
		// or print happens.
		if(arquivar==null||anular==null){
			return null;
		}
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		boolean bloqueiaEtiquetaEvtevex = false;
		// Leading zeros are removed for the label queries and updates built later, while the
		// original codigoRequisicao is still used for the external-lab lookup and the Integer
		// parsing below.
		String requisicao 	= StringUtil.removeZerosEsquerda(codigoRequisicao);
		// Types 1 and 3 take the collection printer and every other type the triage printer.
		String impressora 	= isEtiquetaColeta(tipoEtiqueta)?impressoraEtqColeta:impressoraEtqTriagem;
		// Starts empty, so when the external stage is skipped no exam is excluded from the label
		// query built by getSQL.
		ListaExameMaterial<ExameMaterial> listaExamesNaoImprimir = new ListaExameMaterial<ExameMaterial>();
		int auxEtiqueta = agruparInterface;

		// The external stage runs when auxEtiqueta ends equal to tipoEtiqueta: agruparInterface 0
		// runs it for types 1 and 3, 1 runs it for types 2 and 4, and any value already equal to
		// the type also runs it. For example agruparInterface 1 with type 1 runs it, while 1 with
		// type 3 leaves auxEtiqueta at 1 and skips it.
		if((auxEtiqueta==0 &&isEtiquetaColeta(tipoEtiqueta))
				|| (auxEtiqueta==1&&
				(tipoEtiqueta==2||tipoEtiqueta==4))){
			auxEtiqueta = tipoEtiqueta;
		}

		if(auxEtiqueta == tipoEtiqueta){
				List<ExameRequisicaoVO> exameRequisicoes = buscarExameRequisicoes( filial,
							                                                       codigoRequisicao,
							                                                       exames,
							                                                       materiais,
							                                                       st,
							                                                       agruparGuiasInterface,
							                                                       filialPadrao,
							                                                       isColetaWeb
				);

				// The unstripped requisition code is parsed here, so a non-numeric value throws
				// NumberFormatException before anything is printed.
				Integer requisicaoPrincipal = Integer.valueOf(codigoRequisicao);
				ImpressaoVO dados = new ImpressaoVO(requisicaoPrincipal, exameRequisicoes, impressora, tipoEtiqueta,isAgendamento,reimprimir);
				retorno = imprimirEtiquetasLaboratorioExterno(isColetaWeb,
						                                      dados,
						                                      filialPadrao,
						                                      st,
						                                      agruparGuiasInterface,
						                                      digitosTuboFilial,
						                                      digitosTuboRequisicao,
						                                      digitosTuboTubo,
						                                      agruparInterface,
						                                      st1,
						                                      st2,
						                                      stAuxiliarMulti,
						                                      usuario,
						                                      parametroImprimirEtqTriagemSemMaterial,
						                                      parametroImprimirEtqColetaSemMaterial,
						                                      parametroImprimirEtqColetaSelecionadaSemMaterial,
						                                      agruparEtiquetaPorQtde,
						                                      tipoExportacaoInterface,
						                                      verificarCapacidadeTuboPrimario,
						                                      apagarCapacidadeTuboPrimario,
						                                      impressorasLocaisLabExt,tipoIntegracao,
															  tamanhoNomeImpressora,impressoras,
															  tipoEtiquetaSoroteca,
															  arquivar,
															  anular,
															  infoComplementarSistemaFilial,
															  qtdCasasExameInfoComplementar,
															  qtdArredondamentoExameInfoComplementar,
															  stailiarEstorno,
															  isApoioWeb,
															  isImpressaoAutomatica);
				// Exams printed by the external service become the exclusion list: they are
				// stamped as labelled right after this and then kept out of the ordinary label
				// query through the NOT IN clause that getSQL builds.
				listaExamesNaoImprimir = retorno.getExamesMaterial();
				atualizaEtiquetaExameApoio( isColetaWeb,
										    filial, 
										    usuario, 
										    tipoEtiqueta,
										    requisicao,
										    listaExamesNaoImprimir, 
										    st,
										    agruparGuiasInterface, 
											arquivar
				 );
		}

		// Types 2 and 4 take the triage column set and every other type the collection set;
		// isApoioWeb then replaces either with the apoio set.
		String[] camposEtiqueta; 
		camposEtiqueta =  tipoEtiqueta ==4
						||tipoEtiqueta ==2
				?Impressao.CAMPOS_ETQ_TRIAGEM:Impressao.CAMPOS_ETQ_COLETA; 
		camposEtiqueta = isApoioWeb ? Impressao.CAMPOS_ETQ_APOIO : camposEtiqueta;

		try {
			// The question template is read for filialPadrao, not for filial, and each question
			// becomes an extra column; a parse failure only shows a message and keeps the base
			// columns.
			String perguntas = getPerguntasFilial(filialPadrao, st);
			if(!Funcoes.textoVazio(perguntas)){
				// Pegando Questoes da Filial
				String[] camposPergunta = DialogoConfigurador.getCamposResultado(perguntas);
				camposEtiqueta = ArraysUtil.concatenar(camposEtiqueta, camposPergunta);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, "Não foi possivel interpretar as perguntas da filial", e.getStackTrace());
		}

		// Passing situacaoAdicional R also admits exams in the R situation that
		// getExamesParaRecoleta checks, and atualizarCodigoApoiado true lets criaEtiqueta write
		// exr_codigoapoiado when that column exists.
		ModeloGridTable modeloDados = geraModeloDados(isColetaWeb,
													  filial,
													  requisicao,
													  exames,
													  materiais,
													  reimprimir,
													  camposEtiqueta,
													  "R",
													  st,
													  st1, 
													  st2,
													  usuario,
													  tipoEtiqueta,
													  true,
													  listaExamesNaoImprimir,
													  null,
													  agruparGuiasInterface,
													  parametroImprimirEtqTriagemSemMaterial,
													  parametroImprimirEtqColetaSemMaterial,
													  parametroImprimirEtqColetaSelecionadaSemMaterial,
													  agruparEtiquetaPorQtde,
													  tipoExportacaoInterface,
													  agruparInterface,
													  digitosTuboFilial,
													  digitosTuboRequisicao,
													  digitosTuboTubo,
													  verificarCapacidadeTuboPrimario,
													  apagarCapacidadeTuboPrimario,
													  isImpressaoAutomatica);
		String layEtq = isEtiquetaColeta(tipoEtiqueta)?"lay_etqcol":"lay_etqtri";
		String layTipo = isEtiquetaColeta(tipoEtiqueta)?"lay_tipoetqcol":"lay_tipoetqtri";
		layEtq = isApoioWeb?"lay_etqapoio":layEtq;
		layTipo = isApoioWeb?"lay_tipoetqapoio":layTipo;

		// Apoio web callers get only the external-lab result; the grid has already been built, so
		// the stamps and recipient rows written by criaEtiqueta are in place even though no layout
		// print follows.
		if(isApoioWeb){
			return retorno;
		}

		// bloqueiaEtiquetaEvtevex is still false at this point, so the layout print runs whenever
		// the grid has rows and a layout with text is found.
		return imprimirEtiquetasEvtevex(isColetaWeb,
									  filial,
									  tipoEtiqueta,
									  mostrarMensagem,
									  naoEnviaParaImpressora,
									  bloqueiaEtiquetaEvtevex,
									  requisicao,
									  impressora,
									  listaExamesNaoImprimir,
									  modeloDados,
									  layEtq,
									  layTipo,
									  st,
									  st1,
									  layout, 
									  tamanhoNomeImpressora, 
									  impressoras,
									  cabecalhoEtiquetaEstacao,
									  agruparGuiasInterface,
									  exportacaoInterfaceInt,
									  tipoExportacaoInterface,
									  agruparInterface,
									  retorno,
									  arquivar,anular,
									  qtdCasasExameInfoComplementar,
									  qtdArredondamentoExameInfoComplementar
		);
	}




	/**
	 * Returns a new list with the items of exameRequisicoes whose exam and material do not appear
	 * in the exclusion list. Exam codes are compared ignoring case and material codes with ==;
	 * neither input list is changed.
	 */
	private static List<ExameRequisicaoVO> removerExames(List<ExameRequisicaoVO> exameRequisicoes,
	                                                     ListaExameMaterial<ExameMaterial> listaExamesNaoImprimir) {
		
		boolean adicionaExameReq;
		List<ExameRequisicaoVO> resultado = new ArrayList<ExameRequisicaoVO>();
		for(ExameRequisicaoVO exameReq : exameRequisicoes){
			adicionaExameReq = true;
			for(ExameMaterial exaMaterial : listaExamesNaoImprimir){
				if(exameReq.getExame().getCodigo().equalsIgnoreCase(exaMaterial.getCodigoExame()) && 
				        exameReq.getMaterial().getCodigo() == exaMaterial.getCodigoMaterial()){
					adicionaExameReq = false;
					break;
				}
			}
			if(adicionaExameReq){
				resultado.add(exameReq);
			}
			
		}
		return resultado;
	}

	
	
	/**
	 * Delegates to ImpressaoExameLabExternoService and converts its ImpressaoException into an
	 * SQLException, keeping the original as cause, so callers handle a single checked exception
	 * type.
	 */
	private static RetornoImpressaoEtiquetas imprimirEtiquetasLaboratorioExterno(boolean isColetaWeb,
	                                         ImpressaoVO dados,
	                                         String filialPadrao,
	                                         Statement st,
	                                         boolean agruparGuiasInterface,
	                                         int digitosTuboFilial,
	                                         int digitosTuboRequisicao,
	                                         int digitosTuboTubo,
	                                         int agruparInterface,
	                                         Statement stAuxiliar,
	                                         Statement stAuxiliarImp,
	                                         Statement stAuxiliarMulti,
	                                         String usuario,
	                                         String imprimirEtiquetaTriagemSemMaterial,
	                                         boolean imprimirEtiquetaColetaSemMaterial,
	                                         boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
	                                         boolean agruparEtiquetaPorQtde,
	                                         String tipoExportacaoInterface,
	                                         boolean verificarCapacidadeTuboPrimario,
	                                         boolean apagarCapacidadeTuboPrimario,
											 ImpressorasLabExterno impressoras,
											 String tipoIntegracao,
											 String tamanhoNomeImpressora,
											 String impressorasLocais[],
											 String tipoEtiquetaSoroteca,
											 Callable<Boolean> arquivar,
											 Callable<Boolean> anular,
											 Map<String,List<InfoComplementar>> infoComplementarSistemaFilial,
											 int qtdCasasExameInfoComplementar,
											 RoundingMode  qtdArredondamentoExameInfoComplementar,
											 Statement stEstorno,
											 boolean isApoioWeb,
											 boolean isImpressaoAutomatica) throws SQLException{
		
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		
		try {
			ImpressaoExameLabExternoService impressao = new ImpressaoExameLabExternoService(filialPadrao, st);
			retorno = impressao.imprimir(isColetaWeb,
					                     dados,
					                     agruparGuiasInterface,
					                     st,
					                     filialPadrao,
					                     digitosTuboFilial,
					                     digitosTuboRequisicao,
					                     digitosTuboTubo,
					                     agruparInterface,
					                     stAuxiliar,
					                     stAuxiliarImp,
					                     stAuxiliarMulti,
					                     usuario,
					                     imprimirEtiquetaTriagemSemMaterial,
					                     imprimirEtiquetaColetaSemMaterial,
					                     imprimirEtiquetaColetaSelecionadaSemMaterial,
					                     agruparEtiquetaPorQtde,
					                     tipoExportacaoInterface,
					                     verificarCapacidadeTuboPrimario,
					                     apagarCapacidadeTuboPrimario,
										 impressoras,
										 tipoIntegracao,
										 tamanhoNomeImpressora,
										 impressorasLocais,
										 tipoEtiquetaSoroteca,
										 arquivar,
										 anular,
										 infoComplementarSistemaFilial,
										 qtdCasasExameInfoComplementar,
										 qtdArredondamentoExameInfoComplementar,
										 stEstorno,
										 isApoioWeb,
										 isImpressaoAutomatica
			                         );
		} catch (ImpressaoException e) {
			throw new SQLException(e);
		}

		// The exam requisitions the service printed are reduced to exam/material pairs, which the
		// caller uses as the exclusion list for the ordinary labels.
		retorno.setExamesMaterial(criarListaExameMaterial(retorno.getExamesRequisicao()));

		return retorno;
	}




    /**
     * Builds the key map for ExameRequisicaoService.getVOsIn to fetch the exam requisitions
     * offered to the external-lab service, expanding to all guides when they are grouped.
     */
    private static List<ExameRequisicaoVO> buscarExameRequisicoes(String filial,
                                                                  String codigoRequisicao,
                                                                  String[] exames,
                                                                  int[] materiais,
                                                                  Statement st,
                                                                  boolean agruparInterface,
                                                                  String filialPadrao,
                                                                  boolean isColetaWeb) throws SQLException {
		Map<String, Object> chaves = new HashMap<String, Object>();
		Integer[] req = new Integer[1];
		req[0] = Integer.valueOf(codigoRequisicao);
		// When guides are not grouped by parameter and the database reports no grouping, only this
		// requisition is used; otherwise every guide from RecepcaoUtil.verificaMultiGuias is. The
		// boolean named agruparInterface receives agruparGuiasInterface, and when it is true the
		// database check is skipped by short-circuit.
		Integer[] multiguias = !agruparInterface && !DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, req) ? req :
		    RecepcaoUtil.verificaMultiGuias(st, filial, codigoRequisicao, true);
        chaves.put("fil_codigo", filial);
        // An empty guide array falls back to the plain code as a single value instead of an IN
        // list.
        if (multiguias.length > 0 ){
        	chaves.put("req_codigo", ValorIn.criar(multiguias));
        }else {
        	chaves.put("req_codigo", codigoRequisicao);
        }
		// Exam and material filters are separate IN lists, not pairs: exams A and B with materials
		// 1 and 2 select any of the four combinations that exist on the requisition.
		if (exames != null && exames.length > 0) {
			chaves.put("exa_codigo", ValorIn.criar(exames));
		}
		if (materiais != null && materiais.length > 0) {
			chaves.put("mco_codigo", ValorIn.criar(materiais));
		}
		try {
			// DAO failures are rethrown as SQLException with the message prefixed and the original
			// exception kept as cause.
			return new ExameRequisicaoService().getVOsIn(chaves, st, filialPadrao, isColetaWeb);
		} catch (ThreadDaoException e) {
			throw new SQLException("Não foi possível buscar Exames Requisicoes\n"+e.getMessage(), e);
		}
	}

	
	/**
	 * Maps each printed exam requisition to a new ExameMaterial of exam code and material code,
	 * keeping the input order.
	 */
	private static ListaExameMaterial<ExameMaterial> criarListaExameMaterial(List<ExameRequisicaoVO> impressos) {
		ListaExameMaterial<ExameMaterial> resultado = new ListaExameMaterial<ExameMaterial>();
		for(ExameRequisicaoVO impresso : impressos){
			resultado.add(new ExameMaterial(impresso.getExame().getCodigo(), impresso.getMaterial().getCodigo()));
		}
		return resultado;
	}

	
	/**
	 * Reads the question template for a filial. Any failure, including a null or non-numeric
	 * filialPadrao, is shown to the user and yields an empty string, which the caller treats as no
	 * extra columns.
	 */
	private static String getPerguntasFilial(String filialPadrao, Statement st) throws Exception{
		String retorno = "";
		try {
			StringBuilder buf = new StringBuilder();
			buf.append("select fil_perguntas from filiais_postocoleta where fil_codigo = ").append(Long.parseLong(filialPadrao.trim()));
			ResultSet rs = st.executeQuery(buf.toString());
			if(rs.next()){
				retorno =  rs.getString("fil_perguntas");
			}
			
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, "Não foi possivel interpretar as perguntas da filial", ex.getStackTrace());
		}
		return retorno;
	}

	

	/**
	 * Stamps the collection or triage print date and user on each exam the external service
	 * already labelled, so later label queries without reprint treat those exams as printed.
	 */
	private static void atualizaEtiquetaExameApoio(boolean isColetaWeb,
	                                               String filial,
											       String usuario,
											       int tipoEtiqueta,
											       String requisicao,
												   ListaExameMaterial<ExameMaterial> listaExamesApoio,
												   Statement st,
												   boolean agruparGuiasInterface,
	                                               Callable<Boolean> arquivar
	) throws Exception {
		
		String guias = requisicao;
		boolean agruparMultiguia = false;
		Integer[] multiguia = null;
		try {
			// A failure to resolve the guides is shown to the user and rethrown, so no exam is
			// stamped in that case.
			multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(  Laboratorio.getInstancia(), 
					                     "Não foi possível verificiar multiguia no carregamento de lote.\n"+e1.getMessage(), 
					                     e1.getStackTrace());
			throw e1;
		}
		// The guide numbers are joined with commas for the IN clause below; guides 10 and 11
		// become 10,11.
		guias = StringUtil.implode(Arrays.asList(multiguia), ",");
		if(listaExamesApoio!= null && !listaExamesApoio.isEmpty()){
			ValorIn exa;
			StringBuilder bui = new StringBuilder();
			for(ExameMaterial exameMaterial : listaExamesApoio){
				exa = ValorIn.criar(new String[] { exameMaterial.getCodigoExame() });
				// Grouping is decided per exam, material and lab, so one exam may update every
				// guide while another updates only this requisition.
				agruparMultiguia = isAgruparMultiguia(filial, guias, exa.toString(), String.valueOf(exameMaterial.getCodigoMaterial()), exameMaterial.getCodigoLabExterno(),
		                agruparGuiasInterface, st);
				
				bui.setLength(0);
				// tipoEtiqueta 2 and 4 stamp the triage columns. Every other type stamps the
				// collection columns.
				if(tipoEtiqueta == 2 || tipoEtiqueta == 4){
					bui.append("update examerequisicao set exr_dataetqtriagem = current_timestamp, " +
							   "usr_codetqtriagem = '").append(StringUtil.textoDB(usuario)).append("' ");
				} else {
					bui.append("update examerequisicao set exr_dataetqcoleta = current_timestamp, " +
							   "usr_codetqcoleta = '").append(StringUtil.textoDB(usuario)).append("' ");
				}
				bui.append(" where fil_codigo = ").append(Long.parseLong(filial.trim()));
				bui.append("   and exa_codigo = '").append(StringUtil.textoDB(exameMaterial.getCodigoExame())).append("' ");
				bui.append("   and mco_codigo =  ").append(exameMaterial.getCodigoMaterial());
				bui.append("   and req_codigo in (").append(agruparMultiguia ? guias: requisicao).append(") ");
				// Web callers run the update on the statement directly; desktop callers go through
				// Conexao.executeUpdate with the filial.
				if(isColetaWeb){
					st.executeUpdate(bui.toString());
				}else{
					Conexao.executeUpdate(filial, st, bui.toString());
				}
				// arquivar is called after each exam's update rather than once at the end.
				arquivar.call();
			}
		}
	}

	
	/**
	 * Prints the stored thermal layout of each external sample and reports whether the
	 * layout-based labels should be blocked. Without an exam filter every sample counts; with a
	 * filter a sample counts when one of its exams matches a requested exam code.
	 */
	private static boolean imprimirAmostrasAlvaro(String[] exames,boolean naoEnviaParaImpressora,
			boolean bloqueiaEtiquetaEvtevex,
			List<Registro> amostras,
			boolean isColetaWeb
	) {
		for (Registro amostra : amostras) {
			String etq = (String) amostra.getValor("layout");
			@SuppressWarnings("unchecked")
			Set<ExameAlvaro> examesList = (Set<ExameAlvaro>) amostra.getValor("examesRequisicaoAlvaro");
			// The collection printer from the station parameters is used for every sample,
			// whatever the label kind.
			ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtqColeta")),isColetaWeb);
			// Without an exam filter the sample layout is printed only when naoEnviaParaImpressora
			// is true, but the block flag is set either way.
			if (exames == null || (exames != null && exames.length == 0)) {
				if (naoEnviaParaImpressora) {
					termica.imprimirDireto(etq);
				}
				bloqueiaEtiquetaEvtevex = true;
				continue;
			}
			// For each requested exam, the first sample exam whose code equals it prints the
			// layout once; the outer break then stops the search, so a single sample never prints
			// twice.
			if (exames != null && exames.length > 0) {
				String exa = null;
				for (int j = 0; j < exames.length; j++) {
					boolean imprimiu = false;
					exa = exames[j];
					for (ExameAlvaro exaAlvaro : examesList) {
						if (exaAlvaro.getExameEvtevex().equals(exa)) {
							if (naoEnviaParaImpressora) {
								termica.imprimirDireto(etq);
							}
							imprimiu = true;
							bloqueiaEtiquetaEvtevex = true;
							break;
						}
					}
					if (imprimiu) {
						bloqueiaEtiquetaEvtevex = true;
						break;
					}
				}
			}
		}
		
		// The parameter is a local copy, so the caller learns about blocking only through this
		// return value.
		return bloqueiaEtiquetaEvtevex;
	}


    /**
     * Labels produced here are placed before any already in retorno. The interface export runs
     * whenever a layout row with a non-empty label text is found, even when the type is neither
     * "C" nor "T" or Evtevex labels are blocked.
     */
    private static RetornoImpressaoEtiquetas imprimirEtiquetasEvtevex(boolean isColetaWeb, String filial, int tipoEtiqueta, boolean mostrarMensagem,
            boolean naoEnviaParaImpressora, boolean bloqueiaEtiquetaEvtevex, String requisicao, String impressora,
            ListaExameMaterial<ExameMaterial> listaExamesHPDirect, ModeloGridTable modeloDados, String layEtq, String layTipo,
            Statement st, Statement st2, int layoutPadrao, String tamanhoNomeImpressora,
            String[] impressorasLocais, String cabecalhoEtiquetaEstacao, boolean agruparGuiasInterface,
            int exportarInterface, String tipoExportarInterface,
            int agruparInterface,
            RetornoImpressaoEtiquetas retorno,
            Callable<Boolean> arquivar, Callable<Boolean> anular, int casasPrecoExame, RoundingMode arredondamentoPrecoExame) throws SQLException {
        // Collects rendered output, PDF bytes for web report layouts and the thermal printer's
        // returned bytes; the list ends up ahead of any labels already stored in retorno.
        List<byte []> etiquetasEvtevex = new ArrayList<byte []>();
        // Starts as success; each failure branch below clears the flag.
        retorno.setImprimiu(true);
        if (modeloDados.getRowCount() > 0) {
            // The layout code is chosen from the convênio and destino left in the static fields by
            // the last row criaEtiqueta read, together with layoutPadrao.
            String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st, layoutPadrao);
            StringBuilder buf = new StringBuilder("");
            buf.delete(0, buf.length());
            buf.append("select ").append(layEtq).append(", ").append(layTipo).append(" from layout where fil_codigo = ");
            buf.append(filial).append(" and lay_codigo = ").append(codigoLayout);
            ResultSet rsLayout = st.executeQuery(buf.toString());
            // The layout row must exist and hold non-empty text in the chosen column; otherwise
            // desktop users see an error and the flag is cleared without any print or export.
            if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString(layEtq))) {
                String tipo = rsLayout.getString(layTipo);
                // Type C renders through the report generator; a blocked state skips both the C
                // and T branches, while the interface export further down still runs.
                if (tipo.equalsIgnoreCase("C") && !bloqueiaEtiquetaEvtevex) {

                    Gerador gerador = new Gerador(casasPrecoExame, arredondamentoPrecoExame);
                    gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais));
                    // On the desktop the report executes only when naoEnviaParaImpressora is true;
                    // web callers instead receive the report converted into PDF bytes.
                    if (naoEnviaParaImpressora && !isColetaWeb) {
                        gerador.executar(rsLayout.getString(layEtq), modeloDados);
                    }
                    if (isColetaWeb) {//gera arquivo pdf relatorio
                        etiquetasEvtevex.add(Impressao.gerarPdfRelatorio(gerador.getRelatorio(), rsLayout.getString(layEtq)));
                    }

                } else if (tipo.equalsIgnoreCase("T") && !bloqueiaEtiquetaEvtevex) {
                    ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora, tamanhoNomeImpressora, impressorasLocais), isColetaWeb);
                    termica.setDados(modeloDados);

                    String layout = rsLayout.getString(layEtq);
                    // The four known label types wrap the layout in a documento XML with
                    // cabecalho, etiqueta and sumario parts; any other type sends the stored
                    // layout text as it is.
                    if (tipoEtiqueta == 2 || tipoEtiqueta == 1 ||
                            tipoEtiqueta == 4 ||
                            tipoEtiqueta == 3) {
                        String cabecalhoLayout = StringUtil.getValor(layout, "cabecalho");
                        String cabecalhoEtiquetaEstacaoLayout = StringUtil.getValor(cabecalhoEtiquetaEstacao, "cabecalho");
                        // A station header that yields a cabecalho value wins; when it yields none
                        // and the layout has one, the layout's header value replaces the station
                        // header.
                        if (Funcoes.textoVazio(cabecalhoEtiquetaEstacaoLayout) && !Funcoes.textoVazio(cabecalhoLayout)) {
                            cabecalhoEtiquetaEstacao = cabecalhoLayout;
                        }
                        String layoutEtiqueta = StringUtil.getValor(layout, "etiqueta");
                        String layoutSumario = StringUtil.getValor(layout, "sumario");
                        XMLStringBuilder xml = new XMLStringBuilder();
                        xml.abrir("documento");
                        // When the header text yields a cabecalho value that value is written;
                        // otherwise the whole header text is written if not empty; otherwise the
                        // document has no header element.
                        String cab = StringUtil.getValor(cabecalhoEtiquetaEstacao, "cabecalho");
                        if (!Funcoes.textoVazio(cab)) {
                            xml.escrever("cabecalho", StringUtil.getValor(cabecalhoEtiquetaEstacao, "cabecalho"));
                        } else if (!Funcoes.textoVazio(cabecalhoEtiquetaEstacao)) {
                            xml.escrever("cabecalho", cabecalhoEtiquetaEstacao);
                        }
                        xml.escrever("etiqueta", layoutEtiqueta);
                        xml.escrever("sumario", layoutSumario);
                        try {
                            xml.fechar("documento");
                        } catch (XMLStringBuilderException e) {
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível imprimir a etiqueta.\n" + e.getMessage(), e.getStackTrace());
                            // A failure to close the document is shown and clears the flag;
                            // printing below still proceeds with the XML text built so far.
                            retorno.setImprimiu(false);
                        }
                        layout = xml.getXML();
                    }
                    // The thermal printer receives st and both callbacks along with the layout
                    // text, and its returned bytes are collected.
                    etiquetasEvtevex.add(termica.imprimir(layout, st, isColetaWeb, arquivar, anular));
                }
                //gera interface
                geraDadosExamesInterface(isColetaWeb, filial, tipoEtiqueta, requisicao, agruparGuiasInterface, st, st2, exportarInterface, agruparInterface, tipoExportarInterface);
            } else {
                if (!isColetaWeb) {
                    Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
                }
                rsLayout.close();
                retorno.setImprimiu(false);
            }
            rsLayout.close();
        } else {
            // The "no data" warning is skipped when HP Direct exams are present or Evtevex labels
            // are blocked.
            if (mostrarMensagem && (listaExamesHPDirect == null || (listaExamesHPDirect != null && listaExamesHPDirect.isEmpty()))
                    && !bloqueiaEtiquetaEvtevex) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Sem dados para imprimir.\nVerifique as situações dos exames da requisição.", Funcoes.MENSAGEM_AVISO);
            }
            retorno.setImprimiu(false);
        }

        etiquetasEvtevex.addAll(retorno.getEtiquetasEvtevex());
        retorno.setEtiquetasEvtevex(etiquetasEvtevex);

        return retorno;
    }


    /**
     * Exports interface data for each guide of the requisition after a layout print, choosing the
     * export kind from the label type.
     */
    private static void geraDadosExamesInterface(boolean isColetaWeb, String filial, int tipoEtiqueta, String requisicao, boolean agruparGuiasInterface, Statement st, Statement st2,
            int exportarInterface, int agruparInterface, String tipoExportarInterface) throws SQLException {
        String[] guias = null;
        // Guides are expanded when grouping is set by parameter or reported by the database; when
        // the parameter is true the database check is skipped.
        boolean agruparMultiguias = agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, requisicao);
        if (agruparMultiguias) {
            Integer[] tmp = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, false,false);
            // The requisition itself is put first; if the lookup returns 11 and 12 for requisition
            // 10, exports run for 10, 11 and 12 in that order. An empty or null lookup leaves only
            // the requisition.
            if (tmp == null || tmp.length == 0) {
                tmp = new Integer[]{Integer.parseInt(requisicao)};
            } else {
                tmp = ArraysUtil.concatenar(new Integer[]{Integer.parseInt(requisicao)}, tmp);
            }
            guias = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                guias[i] = String.valueOf(tmp[i]);
            }
        } else {
            guias = new String[]{requisicao};
        }
        // Collection labels export only when exportarInterface is 1 and triage labels only when it
        // is 2; every other combination exports nothing.
        for (String req : guias) {
            if (isEtiquetaColeta(tipoEtiqueta) && exportarInterface == 1) {
                ExportarInterface.criaInterface(isColetaWeb, filial, req, "etiquetacoleta", st, st2,
                        false, tipoExportarInterface, agruparInterface);
            } else if ((tipoEtiqueta == 2 || tipoEtiqueta == 4)
                    && exportarInterface == 2) {
                ExportarInterface.criaInterface(isColetaWeb, filial, req, "etiquetatriagem", st, st2,
                        false, tipoExportarInterface, agruparInterface);
            }
        }
    }


    /**
     * Gathers exam/material pairs already sent in external lots and, when imprimir is true,
     * reprints the distinct barcode labels returned by the web service for lots seen for the first
     * time. listaLotesImpressos is updated in place, so passing the same list again keeps a lot
     * from contributing labels twice.
     */
    private static void verificaExamesJaEnviados(List<ExameMaterial> examesImpressos, ArrayList<Registro> listaExamesLotes, ArrayList<Integer> listaLotesImpressos, boolean imprimir) {
        if (listaExamesLotes != null && !listaExamesLotes.isEmpty()) {
            // The printer is the one named by the impressoraWebServiceHp station parameter, and it
            // is looked up even when imprimir is false.
            String imp = ParametrosLocais.getParametro("impressoraWebServiceHp");
            PrintService service = Funcoes.localizarImpressora(imp);
            List<String> etiquetas = new ArrayList<String>();
            for (int i = 0; i < listaExamesLotes.size(); i++) {
                // A lot already recorded contributes only its exam/material pair, not its labels.
                if (listaLotesImpressos.contains(listaExamesLotes.get(i).getInt("lex_codigo"))) {
                    ExameMaterial mat = new ExameMaterial(listaExamesLotes.get(i).getString("exa_codigo"), listaExamesLotes.get(i).getInt("mco_codigo"), null,
                            null, null, null, null,
                            null, null, 0,0, null, null,
                            null, null, null, null, null);
                    // Duplicates are filtered with List.contains, which compares through
                    // ExameMaterial.equals.
                    if (!examesImpressos.contains(mat)) {
                        examesImpressos.add(mat);
                    }
                } else {
                    listaLotesImpressos.add(listaExamesLotes.get(i).getInt("lex_codigo"));
                    // A first-seen lot is recorded, then each Recipiente element of its stored
                    // reply adds its EtqCodBar value once and adds the exam pair; a lot with no
                    // Recipiente element adds no pair.
                    String[] recipientes = StringUtil.getValores(listaExamesLotes.get(i).getString("LEQ_RETORNO_WS"), "Recipiente");
                    for (String recipiente : recipientes) {
                        String etiqueta = StringUtil.getValor(recipiente, "EtqCodBar");
                        if (!etiquetas.contains(etiqueta)) {
                            etiquetas.add(etiqueta);

                        }
                        ExameMaterial mat = new ExameMaterial(listaExamesLotes.get(i).getString("exa_codigo"), listaExamesLotes.get(i).getInt("mco_codigo"),
                                null, null, null,
                                null, null, null,
                                null, 0,0,
                                null, null, null,
                                null, null, null, null);
                        if (!examesImpressos.contains(mat)) {
                            examesImpressos.add(mat);
                        }
                    }
                }
            }
            if (imprimir) {
                StringBuilder etiq = new StringBuilder();
                for (String etq : etiquetas) {
                    etiq.append(etq).append("\n");
                }
                // All collected labels go out as one newline-separated text in a single direct
                // print.
                ImpressaoTermica.imprimirDireto(service, etiq.toString(), false);
            }
        }
    }


    /**
     * Reprints labels already produced for exams in an external lot and adds the matching
     * exam/material pairs to listaExamesNaoImprimir, which the caller can then exclude from the
     * ordinary label query.
     */
    private static void imprimirEtiquetasExistentesAlvaro(String filial, String codigoRequisicao, String[] exames, int[] materiais,
            ListaExameMaterial<ExameMaterial> listaExamesNaoImprimir, String impressora,
            boolean isColetaWeb, boolean agruparGuiasInterface, Statement st, Statement st2, int agruparInterface, String filialPadrao) {
        // The remote lookup runs only when some exam of the requisition is in a lot; with none,
        // listaRegistro stays empty and nothing prints.
        ArrayList<Registro> listaExamesLotesAlvaro = UtilExportadores.verificaExamesComLote(filial, codigoRequisicao, exames, materiais, agruparInterface, st);
        List<Registro> listaRegistro = new ArrayList<Registro>();
        if (listaExamesLotesAlvaro != null && !listaExamesLotesAlvaro.isEmpty()) {
            try {
                listaRegistro = new LoteExternoExameRequisicaoService().requisicaoEnviadaParaAlvaro(codigoRequisicao, filial, true, st, st2, agruparGuiasInterface,filialPadrao);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar laboratório externo para a requisição.", e.getStackTrace());
                // A failed lookup is shown to the user and ends the method with nothing printed or
                // listed.
                return;
            }
        }

        for (Registro registro : listaRegistro) {
            if (registro != null && (registro.getValor("amostras") != null)) {
                List<Registro> amostras = (List<Registro>) registro.getValor("amostras");
                for (Registro amostra : amostras) {
                    String etq = (String) amostra.getValor("layout");
                    Set<ExameAlvaro> examesList = (Set<ExameAlvaro>) amostra.getValor("examesRequisicaoAlvaro");
                    ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora), isColetaWeb);
                    
                    boolean bloqueiaEtiquetaEvtevex = false;
                    // Without an exam filter each sample layout is printed, but no exam pair is
                    // added to the list.
                    if ((exames == null) || (exames != null && exames.length == 0)) {
                        termica.imprimirDireto(etq);
                        bloqueiaEtiquetaEvtevex = true;
                    } else if (exames != null && exames.length > 0) {
                        // For each requested exam, the first sample exam with the same code prints
                        // the layout once and records its pair; the outer break then moves to the
                        // next sample.
                        for (String exa : exames) {
                            boolean imprimiu = false;
                            for (ExameAlvaro exaAlvaro : examesList) {
                                if (exaAlvaro.getExameEvtevex().equals(exa)) {
                                    termica.imprimirDireto(etq);
                                    imprimiu = true;
                                    bloqueiaEtiquetaEvtevex = true;
                                    // getMaterialEvtevex must be numeric text, or parseInt throws.
                                    ExameMaterial exameImpresso = new ExameMaterial(exaAlvaro.getExameEvtevex(), Integer.parseInt(exaAlvaro.getMaterialEvtevex()));
                                    if (!listaExamesNaoImprimir.isEmpty()) {
                                        // so inclui o exame/material se ainda nao estiver na lista
                                        boolean jaListado = false;
                                        for (ExameMaterial exaMat : listaExamesNaoImprimir) {
                                            if (exameImpresso.getCodigoExame().equalsIgnoreCase(exaMat.getCodigoExame()) &&
                                                    Objects.equals(exameImpresso.getCodigoMaterial(), exaMat.getCodigoMaterial())) {
                                                jaListado = true;
                                                break;
                                            }
                                        }
                                        if (!jaListado) {
                                            listaExamesNaoImprimir.add(exameImpresso);
                                        }
                                    } else {
                                        listaExamesNaoImprimir.add(exameImpresso);
                                    }
                                    break;
                                }
                            }
                            if (imprimiu) {
                                bloqueiaEtiquetaEvtevex = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Packs the external exam list and its patient and requisition header into a Registro, with
     * one child Registro per exam under listaexames. Returns null for a null or empty list or a
     * blank filial or requisition.
     */
    private static Registro convertExameMaterialToRegistro(ListaExameMaterial<ExameMaterial> listaExamesHPDirect, String filial, String codigoRequisicao) {
        if (listaExamesHPDirect != null && !listaExamesHPDirect.isEmpty()
                && !Funcoes.textoVazio(filial) && !Funcoes.textoVazio(codigoRequisicao)) {
            Registro reg = new Registro();
            reg.setValor("fil_codigo", filial);
            // Integer.parseInt makes a non-numeric requisition throw NumberFormatException.
            reg.setValor("req_codigo", Integer.parseInt(codigoRequisicao));
            reg.setValor("pac_codigo", listaExamesHPDirect.getCodigoPaciente());
            reg.setValor("pac_nome", listaExamesHPDirect.getNomePaciente());
            reg.setValor("pac_sexo", listaExamesHPDirect.getSexoPaciente());
            reg.setValor("pac_dum", listaExamesHPDirect.getDumPaciente());
            reg.setValor("req_data", listaExamesHPDirect.getDataColeta());
            reg.setValor("req_hora", listaExamesHPDirect.getHoraColeta());
            reg.setValor("req_peso", listaExamesHPDirect.getPesoPaciente());
            reg.setValor("req_altura", listaExamesHPDirect.getAlturaPaciente());
            reg.setValor("req_idade", listaExamesHPDirect.getIdadePaciente());
            reg.setValor("req_obs", listaExamesHPDirect.getObservacaoRequisicao());
            reg.setValor("pac_datanasc", listaExamesHPDirect.getDataNascimentoPaciente());
            reg.setValor("con_codigo", listaExamesHPDirect.getCodigoConvenio());
            // The top-level lab code is taken from the first exam only; every exam also carries
            // its own lae_codigo in its child record.
            reg.setValor("lae_codigo", listaExamesHPDirect.get(0).getCodigoLaboratorioExterno());
            reg.setValor("examesHermesPardini", listaExamesHPDirect);
            ArrayList<Registro> listaExames = new ArrayList<Registro>();
            for (ExameMaterial exame : listaExamesHPDirect) {
                Registro regExames = new Registro();
                regExames.setValor("exa_codigo", exame.getCodigoExame());
                // intValue unboxes the material code, so a null material throws
                // NullPointerException.
                regExames.setValor("mco_codigo", exame.getCodigoMaterial().intValue());
                regExames.setValor("ele_xmllabexterno", exame.getXMLExamePardini());
                regExames.setValor("exa_descricao", exame.getDescricaoExame());
                regExames.setValor("mco_descricao", exame.getDescricaoMaterial());
                regExames.setValor("codigoProtocolo", exame.getCodigoProtocolo());
                regExames.setValor("tipoImpressao", exame.getTipoImpressao());
                regExames.setValor("etiquetaArmazenada", exame.getEtiquetaArmazenada());
                regExames.setValor("lae_codigo", exame.getCodigoLaboratorioExterno());
                regExames.setValor("qtdeEtiquetas", exame.getQtdeEtiquetas());
                regExames.setValor("rec_kodigo", exame.getRecipiente());
                regExames.setValor("exr_datamaterial", exame.getDataMaterial());
                regExames.setValor("exr_codigoapoiado", exame.getCodigoApoiado());
                regExames.setValor("exr_volumediurese", exame.getVolumeDiurese());
                regExames.setValor("exr_tempodiurese", exame.getTempoDiurese());
                regExames.setValor("codigoLabExterno", exame.getCodigoLabExterno());
                regExames.setValor("exr_descricaomaterial", exame.getMaterialInformado());
                listaExames.add(regExames);
            }
            reg.setValor("listaexames", listaExames);
            return reg;
        }
        return null;
    }


    /**
     * Prints one label set per exam group: type C through the report generator with the group's
     * quantity as copies, type T as that many thermal prints, and any other type prints nothing.
     * The label codes are stored by getDadosGrupoExamesHPDirect before this loop starts.
     */
    private static void imprimirEtiquetasHPDirect(String codigoFilial, String codigoRequisicao, ListaExameMaterial<ExameMaterial> listaExamesHPDirect, String impressora, int tipoEtiqueta, boolean isColetaWeb, int casasPrecoExame, RoundingMode arredondamentoPrecoExame) throws SQLException {
        ArrayList<DadosGrupoExame> listaDadosGrupoExame = getDadosGrupoExamesHPDirect(codigoFilial, codigoRequisicao, listaExamesHPDirect, tipoEtiqueta);

        for (DadosGrupoExame dadosGrupoExame : listaDadosGrupoExame) {
            if (dadosGrupoExame.getTipoImpressao().equalsIgnoreCase("C")) {
                Gerador gerador = new Gerador(casasPrecoExame, arredondamentoPrecoExame);
                gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(impressora));
                gerador.setCopias(dadosGrupoExame.getQtdeEtiquetas());
                gerador.executar(dadosGrupoExame.getLayoutEtiqueta(), dadosGrupoExame.getModelo());
            } else if (dadosGrupoExame.getTipoImpressao().equalsIgnoreCase("T")) {
                ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(impressora), isColetaWeb);
                termica.setDados(dadosGrupoExame.getModelo());
                for (int i = 0; i < dadosGrupoExame.getQtdeEtiquetas(); i++) {
                    termica.imprimir(dadosGrupoExame.getLayoutEtiqueta());
                }
            }
        }
    }


    /**
     * Groups the exams, builds a one-row grid per group with joined exam, material and recipient
     * data, and stores the group's label code on its exams before returning the groups.
     */
    private static ArrayList<DadosGrupoExame> getDadosGrupoExamesHPDirect(String codigoFilial, String codigoRequisicao, ListaExameMaterial<ExameMaterial> listaExamesHPDirect, int tipoEtiqueta) throws SQLException {
        /* Agrupa os exames por grupo de etiqueta */
        HashMap<String, ArrayList<ExameMaterial>> mapaExamesGrupo = new HashMap<String, ArrayList<ExameMaterial>>();
        String grupo;
        for (ExameMaterial exameMaterial : listaExamesHPDirect) {
            // An exam with a stored label uses that label as its group, otherwise its configured
            // group; the lab code is appended, so group G1 with lab 7 gives key G1_7.
            grupo = (Funcoes.textoVazio(exameMaterial.getEtiquetaArmazenada())) ? exameMaterial.getGrupo() : exameMaterial.getEtiquetaArmazenada();

            String grupoAux = grupo + "_" + exameMaterial.getCodigoLaboratorioExterno();
            if (mapaExamesGrupo.containsKey(grupoAux)) {
                ArrayList<ExameMaterial> aux = mapaExamesGrupo.get(grupoAux);
                aux.add(exameMaterial);
            } else {
                ArrayList<ExameMaterial> aux = new ArrayList<ExameMaterial>();
                aux.add(exameMaterial);
                mapaExamesGrupo.put(grupoAux, aux);
            }
        }

        ArrayList<DadosGrupoExame> listaDadosGrupoExame = new ArrayList<DadosGrupoExame>();
        // HashMap iteration order is not defined, so groups are built, stored and returned in no
        // fixed order.
        for (String grupoAux : mapaExamesGrupo.keySet()) {
            /* Monta o modelo de dados */
            ModeloGridTable modelo = new ModeloGridTable(Impressao.CAMPOS_ETIQUETA_HP_DIRECT);

            Object[] linha = new Object[Impressao.CAMPOS_ETIQUETA_HP_DIRECT.length];

            String campo;
            ArrayList<ExameMaterial> examesGrupo = mapaExamesGrupo.get(grupoAux);
            ExameMaterial exameMaterialAux = examesGrupo.get(0);
            /* Obtem o código da etiqueta */
            String etiquetaHPDirect = null;
            // A stored label is reused; otherwise a code is built from the digit 9, the protocol
            // filled by preencheZero to 5 places and a sequence to 6, so protocol 123 and sequence
            // 45 give 900123000045.
            if (!Funcoes.textoVazio(exameMaterialAux.getEtiquetaArmazenada())) {
                etiquetaHPDirect = exameMaterialAux.getEtiquetaArmazenada();
            } else {
                // The sequence is per filial and lab, named labexterno_ followed by filial,
                // underscore and lab, and its statement is closed even when the lookup fails.
                Statement st = Conexao.getStatement();
                String sequencial = null;
                try {
                    sequencial = DBUtil.getSequencia(st, "labexterno_" + codigoFilial + "_" + exameMaterialAux.getCodigoLaboratorioExterno());
                } catch (SQLException e) {
                    throw new SQLException("Não foi possível obter o sequencial da etiqueta HP Direct. Filial = " + codigoFilial
                            + ", lab. externo = " + exameMaterialAux.getCodigoLaboratorioExterno() + ".\n" + e.getMessage());
                } finally {
                    Conexao.fecharStatement(st);
                }
                etiquetaHPDirect = "9" + Funcoes.preencheZero(exameMaterialAux.getCodigoProtocolo(), 5) + Funcoes.preencheZero(sequencial, 6);
            }

            /* Obtem as informações do grupo */
            ArrayListAgrupadorDados codigosExamesHPardini = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados codigosExames = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados codigosMateriais = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados codigosRecipientes = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados descricoesExames = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados descricoesMateriais = new ArrayListAgrupadorDados();
            ArrayListAgrupadorDados descricoesRecipientes = new ArrayListAgrupadorDados();
            for (ExameMaterial aux : examesGrupo) {
                codigosExamesHPardini.add(aux.getCodigoExamePardini());
                codigosExames.add(aux.getCodigoExame());
                codigosMateriais.add(aux.getCodigoMaterial());
                descricoesExames.add(aux.getDescricaoExame());
                descricoesMateriais.add(aux.getDescricaoMaterial());
                /* Percorre todos os recipientes do array do exame */
                Array auxR = aux.getRecipiente();
                // Each recipient triggers its own description query, so a group with n recipients
                // costs n lookups; the recipient array must hold objects, as the cast requires.
                Object[] auxInt = (Object[]) auxR.getArray();
                for (Object recipiente : auxInt) {
                    codigosRecipientes.add(recipiente.toString());
                    descricoesRecipientes.add(getDescricaoRecipiente(codigoFilial, recipiente.toString()));
                }
            }

            // Columns not named in this chain stay null in the row.
            for (int i = 0; i < Impressao.CAMPOS_ETIQUETA_HP_DIRECT.length; i++) {
                campo = Impressao.CAMPOS_ETIQUETA_HP_DIRECT[i];
                if (campo.equalsIgnoreCase("codigoFilial")) {
                    linha[i] = codigoFilial;
                } else if (campo.equalsIgnoreCase("codigoRequisicao")) {
                    linha[i] = codigoRequisicao;
                } else if (campo.equalsIgnoreCase("nomePaciente")) {
                    linha[i] = listaExamesHPDirect.getNomePaciente();
                } else if (campo.equalsIgnoreCase("pedidoHPardini")) {
                    linha[i] = etiquetaHPDirect;
                } else if (campo.equalsIgnoreCase("codigoConveniadoHPardini")) {
                    linha[i] = exameMaterialAux.getCodigoProtocolo();
                } else if (campo.equalsIgnoreCase("pedidoConveniado")) {
                    linha[i] = codigoRequisicao;
                } else if (campo.equalsIgnoreCase("materialBiologico")) {
                    linha[i] = exameMaterialAux.getMaterialBiologico();
                } else if (campo.equalsIgnoreCase("conservante")) {
                    linha[i] = exameMaterialAux.getConservante();
                } else if (campo.equalsIgnoreCase("codigoExameHPardini")) {
                    linha[i] = codigosExamesHPardini.toString();
                } else if (campo.equalsIgnoreCase("codigoEtiquetaHPardini")) {
                    linha[i] = etiquetaHPDirect;
                } else if (campo.equalsIgnoreCase("codigoExame")) {
                    linha[i] = codigosExames.toString();
                } else if (campo.equalsIgnoreCase("descricaoExame")) {
                    linha[i] = descricoesExames.toString();
                } else if (campo.equalsIgnoreCase("codigoMaterial")) {
                    linha[i] = codigosMateriais.toString();
                } else if (campo.equalsIgnoreCase("descricaoMaterial")) {
                    linha[i] = descricoesMateriais.toString();
                } else if (campo.equalsIgnoreCase("codigoConvenio")) {
                    linha[i] = listaExamesHPDirect.getCodigoConvenio();
                } else if (campo.equalsIgnoreCase("fantasiaConvenio")) {
                    linha[i] = listaExamesHPDirect.getFantasiaConvenio();
                } else if (campo.equalsIgnoreCase("codigoPaciente")) {
                    linha[i] = listaExamesHPDirect.getCodigoPaciente();
                } else if (campo.equalsIgnoreCase("codigoRecipiente")) {
                    linha[i] = codigosRecipientes.toString();
                } else if (campo.equalsIgnoreCase("descricaoRecipiente")) {
                    linha[i] = descricoesRecipientes.toString();
                }
            }

            modelo.addLine(linha);

            DadosGrupoExame dadosGrupoExame = new DadosGrupoExame(exameMaterialAux.getGrupo());
            dadosGrupoExame.setModelo(modelo);
            dadosGrupoExame.setLayoutEtiqueta(exameMaterialAux.getXMLLayout());
            dadosGrupoExame.setTipoImpressao(exameMaterialAux.getTipoImpressao());

            /* Traz a maior quantidade entre os exames */
            int qtdeEtiquetas = 1;
            // Copies are the largest quantity among the group's exams and never fewer than 1;
            // quantities 2 and 3 give 3.
            for (ExameMaterial aux : examesGrupo) {
                if (qtdeEtiquetas < aux.getQtdeEtiquetas()) qtdeEtiquetas = aux.getQtdeEtiquetas();
            }
            dadosGrupoExame.setQtdeEtiquetas(qtdeEtiquetas);

            listaDadosGrupoExame.add(dadosGrupoExame);

            // The label code is written while the data is still being assembled, so it is stored
            // before any printing happens and a throw here stops the remaining groups.
            gravaEtiquetaHPDirectExameRequisicao(codigoFilial, codigoRequisicao, examesGrupo, etiquetaHPDirect, tipoEtiqueta);
        }

        return listaDadosGrupoExame;
    }


    /**
     *
     * Responsável pela busca da descrição do recipiente
     */
    private static String getDescricaoRecipiente(String filial, String recipiente) {
        // Opens and closes its own statement; returns an empty description when no row matches or
        // when the query fails, the latter after showing a message.
        Statement st = Conexao.getStatement();
        String retorno = "";
        try {
            ResultSet rs = Conexao.executeQuery(st, "select rec_descricao from recipientes where fil_codigo = " + filial + " and rec_codigo = " + recipiente);
            if (rs.next()) {
                retorno = rs.getString(1);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível buscar os recipientes para o tubo do HP Direct", e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }


    /**
     *
     * Responsável por buscar a quantidade para o recipiente
     */
    private static int getQtdeEtiquetas(String filial, String exame, String material, String recipiente, int tipoEtiqueta) {
        // Reads the recipient's label quantity from recipcoleta for collection types or
        // reciptriagem otherwise; 1 is returned when no row exists or the query fails.
        Statement st = Conexao.getStatement();
        int retorno = 1;
        try {
            StringBuilder sql = new StringBuilder("select ");

            if (isEtiquetaColeta(tipoEtiqueta)) {
                sql.append("rco_qtde from recipcoleta ");
            } else {
                sql.append("rtr_qtde from reciptriagem ");
            }
            sql.append(" where fil_codigo = ").append(filial);
            sql.append("   and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
            sql.append("   and mco_codigo = ").append(material);
            sql.append("   and rec_codigo = ").append(recipiente);

            ResultSet rs = Conexao.executeQuery(st, sql.toString());
            if (rs.next()) {
                retorno = rs.getInt(1);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível buscar a quantidade dos recipientes para o tubo do HP Direct", e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }


    /**
     *
     * Responsável por registrar o histórico da impressão
     *
     * @throws SQLException
     */
    private static void gravarHistoricoImpressao(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, String tipoEtiqueta, String usuario) throws SQLException {
        // Appends one history row to examerequisicaoetiquetas stamped with the client clock
        // formatted as yyyy-MM-dd HH:mm:ss and the type letter C or T supplied by the caller.
        StringBuilder buf = new StringBuilder();

        String timeStampAtual = Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date());

        buf.append("insert into examerequisicaoetiquetas(fil_codigo, req_codigo, exa_codigo, mco_codigo, exi_datahora, exi_tipoetiqueta, usr_codigo) values (");
        // Filial, requisition and material are written unquoted, so they must be numeric text;
        // exam and user go through textoDBEscape.
        buf.append(codigoFilial).append(", ");
        buf.append(codigoRequisicao).append(", ");
        buf.append(StringUtil.textoDBEscape(codigoExame)).append(", ");
        buf.append(codigoMaterial).append(", ");
        buf.append("'" + timeStampAtual + "' , ");
        buf.append("'").append(tipoEtiqueta).append("', ");
        buf.append(StringUtil.textoDBEscape(usuario)).append(")");

        st.execute(buf.toString());
        // For filiais flagged for integration, the same insert text is also queued in the
        // integration log.
        if (IntegracaoUtil.isFilialParaIntegrar(st, codigoFilial)) {
            IntegracaoUtil.insereComandoLog(st, codigoFilial, codigoFilial, buf.toString());
        }
    }


    /**
     * Grava a etiqueta do HP Direct nos exames da requisição
     *
     * @return boolean - Retorno booleano de sucesso ou falha da gravação.
     * @throws java.sql.SQLException
     */
    public static boolean gravaEtiquetaHPDirectExameRequisicao(String codigoFilial, String codigoRequisicao, ArrayList<ExameMaterial> listaExames, String etiqueta, int tipoEtiqueta) throws SQLException {
        // Writes the group's label code into exr_codigoapoiado with one update over all
        // exam/material pairs, after writing history and creating or updating recipient rows per
        // exam. Returns true only when the update touches exactly as many rows as there are exams.
        StringBuilder buf = new StringBuilder();
        ExameMaterial exameMaterial;
        buf.append(" update examerequisicao ");
        buf.append("    set exr_codigoapoiado = ").append(StringUtil.textoDBEscape(etiqueta));
        buf.append("  where fil_codigo = ").append(codigoFilial);
        buf.append("    and req_codigo = ").append(codigoRequisicao);
        // The pair list is filled inside the loop and closed after it, for example
        // (('A',1),('B',2)).
        buf.append("    and (exa_codigo, mco_codigo) IN (");
        Statement st = Conexao.getStatement();
        for (int i = 0; i < listaExames.size(); i++) {
            exameMaterial = listaExames.get(i);
            if (i > 0) buf.append(",");
            buf.append("(").append(StringUtil.textoDBEscape(exameMaterial.getCodigoExame()));
            buf.append(",").append(exameMaterial.getCodigoMaterial()).append(")");

            // History is written before the update runs, one row per exam, using the logged-in
            // user rather than a parameter.
            gravarHistoricoImpressao(st, codigoFilial, codigoRequisicao, exameMaterial.getCodigoExame(), String.valueOf(exameMaterial.getCodigoMaterial()), (isEtiquetaColeta(tipoEtiqueta)) ? "C" : "T", Variaveis.login);

            /* Cria o registro de Exame X Requisição X Recipiente conforme o tipo de impressão */

            Integer[] guias = RecepcaoUtil.verificaMultiGuias(codigoFilial, codigoRequisicao, true);
            // The guides are looked up again for each exam and joined with commas for the count
            // query.
            String requisicoes = StringUtil.implode(Arrays.asList(guias), ",");

            StringBuilder bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
            bui.append("where fil_codigo = ");
            bui.append(codigoFilial);
            bui.append(" and exa_codigo = '");
            bui.append(StringUtil.textoDB(exameMaterial.getCodigoExame()));
            bui.append("' and mco_codigo =  ");
            bui.append(exameMaterial.getCodigoMaterial());
            bui.append(" and req_codigo in ( ");
            bui.append(requisicoes);
            // A recipient row counts if either rec_codigo or rec_kodigo is one of the exam's
            // tubes; trataArrayTubo supplies 0 for an empty tube list.
            bui.append(") and (rec_codigo in(");
            bui.append(trataArrayTubo(exameMaterial));
            bui.append(") or rec_kodigo in( ");
            bui.append(trataArrayTubo(exameMaterial));
            bui.append(")); ");
            ResultSet result = null;
            try {
                result = st.executeQuery(bui.toString());
                if (result.next()) {
                    // The count is taken once per exam, so either every recipient of that exam is
                    // inserted or every one is updated; tubes 3 and 5 with no existing row yield
                    // two inserts.
                    boolean naoExisteExameRecipiente = (result.getInt("contagem") <= 0);
                    String tipo = (isEtiquetaColeta(tipoEtiqueta)) ? "C" : "T";
                    Array aux = exameMaterial.getRecipiente();
                    Object[] auxInt = (Object[]) aux.getArray();
                    for (Object recipiente : auxInt) {
                        bui.delete(0, bui.length());
                        if (naoExisteExameRecipiente) {
                            bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
                            bui.append("mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (");
                            bui.append(codigoFilial);
                            bui.append(", '");
                            bui.append(StringUtil.textoDB(exameMaterial.getCodigoExame()));
                            bui.append("', ");
                            bui.append(exameMaterial.getCodigoMaterial());
                            bui.append(", ");
                            bui.append(codigoRequisicao);
                            bui.append(", ");
                            bui.append(recipiente);
                            bui.append(", '").append(tipo).append("'");
                            bui.append(", ");
                            bui.append(String.valueOf(recipiente));
                            bui.append(", '");
                            bui.append(StringUtil.textoDB(etiqueta)).append("' ");
                            bui.append(")");
                        } else {
                            bui.append("update examerequisicaorecipiente set ere_codigoapoiado = '").append(StringUtil.textoDB(etiqueta)).append("' ");
                            bui.append("  where ");
                            bui.append("    fil_codigo = ").append(codigoFilial);
                            bui.append("    and exa_codigo = '").append(StringUtil.textoDB(exameMaterial.getCodigoExame())).append("' ");
                            bui.append("    and mco_codigo = ").append(exameMaterial.getCodigoMaterial());
                            bui.append("    and req_codigo = ").append(codigoRequisicao);
                            bui.append("    and rec_codigo = ").append(recipiente);
                            bui.append("    and ere_tipo = '").append(tipo).append("'");
                            bui.append("    and rec_kodigo = ").append(recipiente);
                        }
                        Conexao.execute(codigoFilial, st, bui.toString());
                    }
                }
            } finally {
                if (result != null) result.close();
            }
        }

        buf.append(") ");

        try {
            int qtde = Conexao.executeUpdate(codigoFilial, st, buf.toString());
            // The outcome follows the affected row count: with three exams, 3 rows call arquivaSQL
            // and return true, any other count calls anulaSQL and returns false.
            if (qtde == listaExames.size()) {
                Conexao.arquivaSQL();
                return true;
            } else {
                Conexao.anulaSQL();
                return false;
            }
        } catch (Exception e) {
            // Failures are rethrown with every exam/material pair listed, for example A/1, B/2, so
            // the message identifies the group.
            ArrayListAgrupadorDados<String> codigosExamesMateriais = new ArrayListAgrupadorDados<String>();
            for (ExameMaterial exameMaterial1 : listaExames) {
                codigosExamesMateriais.add(exameMaterial1.getCodigoExame() + "/" + exameMaterial1.getCodigoMaterial());
            }
            throw new SQLException("Não foi possível gravar o código da etiqueta HP Direct nos exames. Filial = " + codigoFilial + ", requisição = " + codigoRequisicao + ", exame/material = " + codigosExamesMateriais.toString() + ".\n" + e.getMessage());
        } finally {
            Conexao.fecharStatement(st);
        }
    }


    /**
     * Remove os caracteres '{', '}'; retorna "0" quando nao sobra nada.
     */
    private static String trataArrayTubo(ExameMaterial exameMaterial) {
        // A tube array whose text form is {3,5} gives 3,5; an empty form {} leaves nothing and
        // yields 0, which keeps the IN list in the caller syntactically valid.
        String tubos = exameMaterial.getRecipiente().toString().replaceAll("\\}", "").replaceAll("\\{", "");
        return !Funcoes.textoVazio(tubos) ? tubos : "0";
    }


    /**
     * Delegates with no exam filter and reimprimir false, using the collection layout columns and
     * field set.
     */
    public static String getEtiquetasTermica(String filial, String requisicao, String usuario,
            int tipoEtiqueta) throws Exception {
        return getEtiquetasTermica(filial, requisicao, null, null, usuario, false);
    }


    /**
     * Apoio labels: apoio layout columns and fields with additional situation F; reimprimir is
     * passed through.
     */
    public static String getEtiquetasTermicaApoio(String filial, String requisicao, String usuario,
            boolean reimprimir) throws Exception {
        return getEtiquetasTermica(filial, requisicao, null, null, "lay_tipoetqapoio", "lay_etqapoio",
                reimprimir, Impressao.CAMPOS_ETQ_APOIO, "F", usuario);
    }


    /**
     * Same as the previous apoio form with reimprimir forced to true.
     */
    public static String getEtiquetasTermicaApoio(String filial, String requisicao, String usuario)
            throws Exception {
        return getEtiquetasTermica(filial, requisicao, null, null, "lay_tipoetqapoio", "lay_etqapoio",
                true, Impressao.CAMPOS_ETQ_APOIO, "F", usuario);
    }


    /**
     * Apoio labels on caller statements with reimprimir true; every setting comes from the global
     * and local parameters and no per-exam apoio codes are supplied.
     */
    public static String getEtiquetasTermicaApoio(String filial, String requisicao, Statement st1,
            Statement st2, Statement st3, String usuario, boolean atualizarCodigoApoiado)
            throws Exception {
        return getEtiquetasTermica(false, filial, requisicao, null, null, "lay_tipoetqapoio",
                "lay_etqapoio", true, Impressao.CAMPOS_ETQ_APOIO, "F", st1, st2, st3, usuario,
                atualizarCodigoApoiado, null, ParametrosGerais.getTipoExportacaoInterface(),
                ParametrosGerais.isAgruparEtiquetaPorQtde(),
                ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"), ParametrosGerais
                        .getLayCodigo(), ParametrosGerais.getExportarInterface(),
                ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
                ParametrosGerais.getTuboPrimario(), ParametrosGerais
                        .isUtilizarCapacidadeTuboPrimario());
    }


    /**
     * Apoio labels with caller-supplied per-exam apoio codes in listExames and reimprimir true;
     * interface generation is fixed to false.
     */
    public static String getEtiquetasTermicaApoio(String filial, String requisicao, Statement st1,
            Statement st2, Statement st3, String usuario, boolean atualizarCodigoApoiado,
            List<ParametroSet> listExames, boolean isEnviarEtiquetaComoApoio) throws Exception {
        return getEtiquetasTermica(false, filial, requisicao, null, null, "lay_tipoetqapoio",
                "lay_etqapoio", true, Impressao.CAMPOS_ETQ_APOIO, "F", st1, st2, st3, usuario,
                atualizarCodigoApoiado, listExames, isEnviarEtiquetaComoApoio, false,
                ParametrosGerais.getTipoExportacaoInterface(),
                ParametrosGerais.isAgruparEtiquetaPorQtde(),
                ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"), ParametrosGerais
                        .getLayCodigo(), ParametrosGerais.getExportarInterface(),
                ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
                ParametrosGerais.getTuboPrimario(), ParametrosGerais
                        .isUtilizarCapacidadeTuboPrimario());
    }


    /**
     * Collection thermal text for the selected exams, with additional situation F.
     */
    public static String getEtiquetasTermica(String filial, String requisicao, String[] exames,
            int[] materiais, String usuario, boolean reimprimir) throws Exception {
        return getEtiquetasTermica(filial, requisicao, exames, materiais, "lay_tipoetqcol",
                "lay_etqcol", reimprimir, Impressao.CAMPOS_ETQ_COLETA, "F", usuario);
    }


    /**
     * Opens three fresh statements through Conexao.getStatement and fills every remaining setting
     * from the global and local parameters.
     */
    public static String getEtiquetasTermica(String filial, String requisicao, String[] exames,
            int[] materiais, String campoTipo, String campoLayout, boolean reimprimir,
            String[] campos, String situacaoAdicional, String usuario) throws Exception {
        return getEtiquetasTermica(false, filial, requisicao, exames, materiais, campoTipo,
                campoLayout, reimprimir, campos, situacaoAdicional, Conexao.getStatement(), Conexao
                        .getStatement(), Conexao.getStatement(), usuario, ParametrosGerais
                        .getTipoExportacaoInterface(), ParametrosGerais
                        .isAgruparEtiquetaPorQtde(),
                ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
                ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"), ParametrosGerais
                        .getLayCodigo(), ParametrosGerais.getExportarInterface(),
                ParametrosGerais.getAgruparInterface(), ParametrosGerais.getDigitosTuboFilial(),
                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
                ParametrosGerais.getTuboPrimario(), ParametrosGerais
                        .isUtilizarCapacidadeTuboPrimario());
    }


    /**
     * Sets atualizarCodigoApoiado to true with no per-exam apoio codes.
     */
    public static String getEtiquetasTermica(boolean isColetaWeb, String filial, String requisicao,
            String[] exames, int[] materiais, String campoTipo, String campoLayout,
            boolean reimprimir, String[] campos, String situacaoAdicional, Statement st1,
            Statement st2, Statement st3, String usuario, String tipoExportacaoInterface,
            boolean agruparEtiquetaPorQtde, String imprimirEtiquetaTriagemSemMaterial,
            boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, int layoutPadrao,
            int exportarInterface, int agruparInterface, int digitosTuboFilial,
            int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario) throws Exception {
        return getEtiquetasTermica(isColetaWeb, filial, requisicao, exames, materiais, campoTipo,
                campoLayout, reimprimir, campos, situacaoAdicional, st1, st2, st3, usuario,
                true, null, tipoExportacaoInterface, agruparEtiquetaPorQtde,
                imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                imprimirEtiquetaColetaSelecionadaSemMaterial, layoutPadrao, exportarInterface, agruparInterface,
                digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
                utilizarCapacidadeTuboPrimario);
    }


    /**
     * Sets isEnviarEtiquetaComoApoio and gerarInterface to false and forwards the rest.
     */
    public static String getEtiquetasTermica(boolean isColetaWeb, String filial, String requisicao,
            String[] exames, int[] materiais, String campoTipo, String campoLayout,
            boolean reimprimir, String[] campos, String situacaoAdicional, Statement st1,
            Statement st2, Statement st3, String usuario, boolean atualizarCodigoApoiado,
            List<ParametroSet> listExames, String tipoExportacaoInterface, boolean agruparEtiquetaPorQtde,
            String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, int layoutPadrao,
            int exportarInterface, int agruparInterface, int digitosTuboFilial,
            int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario) throws Exception {
        return getEtiquetasTermica(isColetaWeb, filial, requisicao, exames, materiais, campoTipo,
                campoLayout, reimprimir, campos, situacaoAdicional, st1, st2, st3, usuario,
                atualizarCodigoApoiado, listExames, false, false, tipoExportacaoInterface,
                agruparEtiquetaPorQtde,
                imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
                imprimirEtiquetaColetaSelecionadaSemMaterial, layoutPadrao, exportarInterface, agruparInterface,
                digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
                utilizarCapacidadeTuboPrimario);
    }


    /**
     * Builds the label grid and returns the thermal label text, or an empty string when there are
     * no rows, no layout text or a layout type other than T.
     */
    public static String getEtiquetasTermica(boolean isColetaWeb, String filial, String requisicao,
            String[] exames, int[] materiais, String campoTipo, String campoLayout,
            boolean reimprimir, String[] campos, String situacaoAdicional, Statement st1,
            Statement st2, Statement st3, String usuario, boolean atualizarCodigoApoiado,
            List<ParametroSet> listExames, boolean isEnviarEtiquetaComoApoio, boolean gerarInterface, String tipoExportacaoInterface,
            boolean agruparEtiquetaPorQtde, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
            boolean imprimirEtiquetaColetaSelecionadaSemMaterial, int layoutPadrao,
            int exportarInterface, int agruparInterface, int digitosTuboFilial,
            int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario,
            boolean utilizarCapacidadeTuboPrimario) throws Exception {
        String etiquetas = "";

        // The type handed to geraModeloDados is fixed at 1, so recipients, quantities and stamps
        // are the collection ones whatever layout columns are asked for; guide grouping by
        // parameter is off here.
        ModeloGridTable modeloDados = geraModeloDados(isColetaWeb, filial, requisicao, exames,
                materiais, reimprimir, campos, situacaoAdicional, st1, st2, st3, usuario, 1,
                atualizarCodigoApoiado, null, listExames,
                isEnviarEtiquetaComoApoio, false, imprimirEtiquetaTriagemSemMaterial,
                imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
                agruparEtiquetaPorQtde, tipoExportacaoInterface, agruparInterface, digitosTuboFilial,
                digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, false);

        if (modeloDados.getRowCount() > 0) {
            // As in the print path, the layout code depends on the static convênio and destino set
            // while the grid was built just above.
            String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino,
                    st1, layoutPadrao);

            StringBuilder buf = new StringBuilder("");
            buf.delete(0, buf.length());
            buf.append("select ");
            buf.append(campoTipo);
            buf.append(", ");
            buf.append(campoLayout);
            buf.append(" from layout where fil_codigo = ");
            buf.append(filial);
            buf.append(" and lay_codigo = ");
            buf.append(codigoLayout);
            ResultSet rsLayout = st1.executeQuery(buf.toString());
            if (rsLayout.next()
                    && !Funcoes.textoVazio(rsLayout.getString(campoLayout))) {
                String tipo = rsLayout.getString(campoTipo);
                if (tipo.equalsIgnoreCase("T")) {
                    ImpressaoTermica termica = new ImpressaoTermica();
                    termica.setDados(modeloDados);
                    etiquetas = termica.gerarEtiquetas(rsLayout.getString(campoLayout));
                }
                // The export is labelled etiquetacoleta whether triggered by gerarInterface or by
                // exportarInterface 1, and it runs even when the layout type is not T.
                if (gerarInterface || exportarInterface == 1) {
                    ExportarInterface
                            .criaInterface(isColetaWeb, filial, requisicao, "etiquetacoleta", st1, st2,
                                    gerarInterface, tipoExportacaoInterface, agruparInterface);
                }
            }
            rsLayout.close();
        }
        return etiquetas;
    }


    /**
     * Standard entry: tube codes are stored on new recipient rows and the isSaoMarcos packing is
     * off.
     */
    public static List<Etiqueta> criaEtiqueta(boolean isColetaWeb, String filial, String requisicao, String[] exames,
            int[] materiais, boolean reimprimir, String situacaoAdicional, Statement statement,
            Statement stInserir, Statement statementTemporario, String usuario, int tipoEtiqueta, boolean atualizarCodigoApoiado, ListaExameMaterial<ExameMaterial> listaExamesHPDirectNaoImprimir,
            List<ParametroSet> listExames, boolean isEnviarEtiquetaComoApoio, String codLabExterno, boolean agruparGuiasInterface, String parametroImprimirEtqTriagemSemMaterial,
            boolean parametroImprimirEtqColetaSemMaterial, boolean parametroImprimirEtqColetaSelecionadaSemMaterial, boolean agruparEtiquetaPorQtde, String tipoExportacaoInterface, int agruparInterface,
            int digitosTuboFilial,
            int digitosTuboRequisicao, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, boolean isImpressaoAutomatica) throws SQLException {

        return criaEtiqueta(isColetaWeb, filial, requisicao, exames, materiais, reimprimir, situacaoAdicional, statement, stInserir,
                statementTemporario, usuario, tipoEtiqueta, atualizarCodigoApoiado, listaExamesHPDirectNaoImprimir,
                listExames, isEnviarEtiquetaComoApoio, true, codLabExterno, false,
                agruparGuiasInterface, parametroImprimirEtqTriagemSemMaterial, parametroImprimirEtqColetaSemMaterial,
                parametroImprimirEtqColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde,
                tipoExportacaoInterface, agruparInterface, digitosTuboFilial,
                digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, isImpressaoAutomatica);
    }


    /**
     * Lists every exam code of the given requisitions, each wrapped in spaces; exams A and B give
     * ' A  B ', which the caller trims to 'A  B'. requisicao may be a comma list of guides.
     */
    private static String buscaTodosExamesRequisicao(String requisicao, String filial, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder();
        StringBuilder exames = new StringBuilder();
        sql.append("Select exa_codigo, mco_codigo from examerequisicao where req_codigo IN(").append(requisicao).append(")");
        sql.append(" and fil_codigo = ").append(filial);
        ResultSet rs = st.executeQuery(sql.toString());
        while (rs.next()) {
            exames.append(" ").append(rs.getString("exa_codigo")).append(" ");
        }
        return exames.toString();
    }


    /**
     * True when either of the two most recent situation rows for the exam and material is R;
     * newest T then R gives true, while T, T, R gives false because only two rows are read.
     */
    private static boolean exameRecoletaSolicitada(String requisicao, String filial, String material, String exame, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("Select ers_situacao from examerequisicaosituacoes where req_codigo IN(").append(requisicao).append(")");
        sql.append(" and fil_codigo = ").append(filial);
        sql.append(" and mco_codigo = ").append(material);
        sql.append(" and exa_codigo = '").append(exame == null ? null : exame.replace("'", "''")).append("'");
        sql.append(" order by ers_datahora desc limit 2");
        ResultSet rs = st.executeQuery(sql.toString());
        while (rs.next()) {
            if (rs.getString("ers_situacao").equalsIgnoreCase("R")) {
                return true;
            }
        }
        return false;
    }


	/**
	 * Reads the label rows for a requisition, packs exams into Etiqueta objects per tube and copy,
	 * and records each print in the database as it goes, returning the labels in creation order.
	 */
	public static List<evtevex.laboratorio.util.impressao.Etiqueta> criaEtiqueta(
			// BLOCO DE CONTROLE
			boolean isColetaWeb,
			String filial,
			String requisicao,
			String[] exames,
			int[] materiais,
			boolean reimprimir,
			String situacaoAdicional,
			Statement statement,
			Statement stInserir,
			Statement statementTemporario,
			String usuario,
			int tipoEtiqueta,
			boolean atualizarCodigoApoiado,
			ListaExameMaterial<ExameMaterial> listaExamesHPDirectNaoImprimir,
			java.util.List<ParametroSet> listExames,
			boolean isEnviarEtiquetaComoApoio,
			boolean gravarCodigoTuboRecipiente,
			String codLabExterno,
			boolean isSaoMarcos,
			boolean agruparGuiasInterface,
			String parametroImprimirEtqTriagemSemMaterial,
			boolean parametroImprimirEtqColetaSemMaterial,
			boolean parametroImprimirEtqColetaSelecionadaSemMaterial,
			boolean agruparEtiquetaPorQtde,
			String tipoExportacaoInterface,
			int agruparInterface,
			// DIGITOS
			int digitosTuboFilial,
			int digitosTuboRequisicao,
			int digitosTuboTubo,
			boolean tuboPrimario,
			boolean utilizarCapacidadeTuboPrimario,
			boolean isImpressaoAutomatica) throws SQLException
	{
		// Recipient volume and quantity columns differ by label kind; getSQL selects the matching
		// pair under these names.
		String colunaVolume = isEtiquetaColeta(tipoEtiqueta) ? "rco_volume" : "rtr_volume";
		String colunaQtde = isEtiquetaColeta(tipoEtiqueta) ? "rco_qtde" : "rtr_qtde";

		String multiguiaPrincipal = requisicao;
		Integer[] multiguia = null;
		StringBuilder multiguias = new StringBuilder("");

		boolean agruparMultiguia = agruparGuiasInterface;
		// Grouping starts from the parameter; when it is off and both exam and material filters
		// are given, the database decides for those exams and the lab code.
		if (exames != null && materiais != null && !agruparMultiguia && exames.length > 0 && materiais.length > 0) {
			ValorIn exa = ValorIn.criar(exames);
			ValorIn mat = ValorIn.criar(materiais);
			agruparMultiguia = DBUtil.requisicaoAgrupaMultiguiasLabExterno(statement, filial, requisicao, exa.toString(), mat.toString(), codLabExterno);
		}
		
		if (agruparMultiguia) {
			multiguia = RecepcaoUtil.verificaMultiGuias(statement, filial, requisicao, true, false);
			
			// The smallest guide becomes the principal code printed on grouped tubes: requisition
			// 12 with guides 12, 9 and 15 gives principal 9 and the list '12, 9, 15'.
			for (Integer i : multiguia) {
				if (i < Integer.parseInt(multiguiaPrincipal)) {
					multiguiaPrincipal = String.valueOf(i);
				}
				
				if (multiguias.length() > 0) {
					multiguias.append(", ");
				}
				
				multiguias.append(String.valueOf(i));
			}
		}

		// The IN list covers every guide when grouped and this requisition alone otherwise.
		String codigoTodosExames = buscaTodosExamesRequisicao((multiguias.length() > 0 ? multiguias.toString() : requisicao), filial, statement);

		StringBuilder buf = getSQL(filial, requisicao, exames, materiais, reimprimir, situacaoAdicional, statement,
				tipoEtiqueta, listaExamesHPDirectNaoImprimir, agruparMultiguia, multiguiaPrincipal, multiguias,
				parametroImprimirEtqTriagemSemMaterial, parametroImprimirEtqColetaSemMaterial,
				parametroImprimirEtqColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde, isImpressaoAutomatica);

		ArrayList<Etiqueta> lista = new ArrayList<>();

		// Filled by a first pass so the second pass can drop rows of other labs for exams that
		// also have a row for the filial's own lab.
		HashMap<String, Boolean> possuiLabExternoDaFilial = new HashMap<>();

		ResultSet rsColeta = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {

			rsColeta = statement.executeQuery(buf.toString());
			while (rsColeta.next()) {
				boolean checkIntegrarLabExterno 	= rsColeta.getBoolean("fil_integrar");
				String labExternoFilial 			= rsColeta.getString("codigoLabExternoFilial");
				
				String exame 			= rsColeta.getString("exa_codigo");
				
				String labExternoExame 	= rsColeta.getString("codigoLabExternoExame");

				if (checkIntegrarLabExterno
						&& !Funcoes.textoVazio(labExternoFilial)
						&& !Funcoes.textoVazio(labExternoExame)
						&& labExternoExame.equals(labExternoFilial)) {
					possuiLabExternoDaFilial.put(exame, true);
				}
			}

			// Rewinding needs a scrollable result set, so statement must be created scrollable; on
			// a forward-only one beforeFirst throws. rsColeta stays open on statement for the
			// whole loop, so every query inside runs on stInserir or statementTemporario.
			rsColeta.beforeFirst();
			while (rsColeta.next()) {
				codigoConvenio = rsColeta.getString("con_codigo");
				codigoDestino = rsColeta.getString("des_codigo");

				String codigoAdicionalTuboLabExterno = getCodigoAdicionalTuboLabExterno(rsColeta.getString("lae_configuracao"));

				// An explicit request wins; otherwise the lab configuration's enviarTuboLis or
				// enviarEtiquetaApoio flag decides whether the apoio code is built.
				boolean enviarEtiquetaComoApoio = isEnviarEtiquetaComoApoio ? isEnviarEtiquetaComoApoio : getEnviarEtiquetaLabExterno(rsColeta.getString("lae_configuracao"));

				// Insertion order is kept so tubes print in the order found, with the row's own
				// tube first.
				LinkedHashMap<Integer,String> tubosParaImprimir = new LinkedHashMap<>();
				tubosParaImprimir.put(rsColeta.getInt("rec_codigo"), rsColeta.getString("rec_descricao"));

				boolean checkIntegrarLabExterno 	= rsColeta.getBoolean("fil_integrar");
				String labExternoFilial 			= rsColeta.getString("codigoLabExternoFilial");

				String codigoExame = rsColeta.getString("exa_codigo");

				String mcoCodigo = rsColeta.getString("mco_codigo");

				String labExternoExame 	= rsColeta.getString("codigoLabExternoExame");

				// Recollection is looked up on statementTemporario across all guides, once per
				// row.
				boolean exameRecoletaSolicitada = exameRecoletaSolicitada((multiguias.length() > 0 ? multiguias.toString() : requisicao), filial, mcoCodigo, codigoExame, statementTemporario);

				if (    checkIntegrarLabExterno
						&& !Funcoes.textoVazio(labExternoFilial)
						&& !Funcoes.textoVazio(labExternoExame)
						&& possuiLabExternoDaFilial != null
						&& possuiLabExternoDaFilial.containsKey(codigoExame)
						&& possuiLabExternoDaFilial.get(codigoExame)
						&& !labExternoExame.equals(labExternoFilial)
						) {
					/*
						Se o exame possui registro com o laboratório externo da filial, os registros
						com outro laboratório externo são ignorados.
					 */
					continue;
				}

				int tuboPrincipal = rsColeta.getInt("rec_codigo");

				ValorIn codExame = ValorIn.criar(new String[] {codigoExame});
				// Grouping is recomputed per row from that row's guide, exam, material and lab,
				// replacing the value used to build the query.
				agruparMultiguia = isAgruparMultiguia(filial, rsColeta.getString("req_codigo"), codExame.toString(), mcoCodigo, labExternoExame, agruparGuiasInterface, statementTemporario);
				boolean curva = false;

				//checa impressao de curva
				if (rsColeta.getBoolean("temInterface")) {
					buf.setLength(0);

					buf.append("select emi_curva, int_codigo from examematinterface ");
					buf.append("where fil_codigo = ").append(filial);
					buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rsColeta.getString("exa_codigo"))).append("' ");
					buf.append(" and mco_codigo = ").append(rsColeta.getString("mco_codigo"));

					// With export type P only the default interface mapping is checked;
					// tipoExportacaoInterface must not be null whenever a row has an interface.
					if (tipoExportacaoInterface.equals("P")) {
						buf.append(" and emi_padrao = true ");
					}

					ResultSet rsCurva = stInserir.executeQuery(buf.toString());

					ArrayList<Integer> interfacesParaCurvaTemp = new ArrayList<>();
					while (rsCurva.next()) {
						if (rsCurva.getBoolean("emi_curva")) {

							interfacesParaCurvaTemp.add(rsCurva.getInt("int_codigo"));

							curva = true;
						}
					}

					// A curve exam prints the tubes of its split exams instead of its own tube.
					if (!interfacesParaCurvaTemp.isEmpty()) {
						tubosParaImprimir.clear();
					}

					// Tubes are gathered per curve interface in emd_ordem order, then by recipient
					// code; a tube already listed keeps its first description.
					for (Integer int_codigo : interfacesParaCurvaTemp) {
						buf.delete(0, buf.length());

						buf.append("select exa_kodigo, mco_kodigo from examematintdesmembrar ");
						buf.append("where fil_codigo = ").append(filial);
						buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rsColeta.getString("exa_codigo"))).append("' ");
						buf.append(" and mco_codigo = ").append(rsColeta.getString("mco_codigo"));
						buf.append(" and int_codigo = ").append(int_codigo);
						buf.append(" order by emd_ordem ");

						rsCurva = stInserir.executeQuery(buf.toString());

						while (rsCurva.next()) {

							buf.setLength(0);
							buf.append("select a.rec_codigo, c.rec_descricao ");
							buf.append("from ");

							if (isEtiquetaColeta(tipoEtiqueta)) {
								buf.append("recipcoleta a ");
								buf.append("join recipientes c on c.fil_codigo = a.fil_codigo and c.rec_codigo = a.rec_codigo ");
								buf.append("where a.fil_codigo = ").append(filial);
								buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rsCurva.getString("exa_kodigo"))).append("'");
								buf.append(" and a.mco_codigo = ").append(rsCurva.getString("mco_kodigo"));

								// For collection labels rco_interface is required only when
								// agruparInterface is 0; for triage labels rtr_interface only when
								// it is 1.
								if (agruparInterface == 0) {
									buf.append(" and a.rco_interface = true ");
								}
							} else {
								buf.append("reciptriagem a ");
								buf.append("join recipientes c on c.fil_codigo = a.fil_codigo and c.rec_codigo = a.rec_codigo ");
								buf.append("where a.fil_codigo = ").append(filial);
								buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rsCurva.getString("exa_kodigo"))).append("'");
								buf.append(" and a.mco_codigo = ").append(rsCurva.getString("mco_kodigo"));

								if (agruparInterface == 1) {
									buf.append(" and a.rtr_interface = true ");
								}
							}

							buf.append(" order by a.rec_codigo ");

							ResultSet rsTubos = statementTemporario.executeQuery(buf.toString());
							while (rsTubos.next()) {
								if (!tubosParaImprimir.containsKey(rsTubos.getInt("rec_codigo"))) {
									tubosParaImprimir.put(rsTubos.getInt("rec_codigo"), rsTubos.getString("rec_descricao"));
								}
							}
						}
					}
				}

				for (int tuboParaImprimir : tubosParaImprimir.keySet()) {
					String descricaoTubo = tubosParaImprimir.get(tuboParaImprimir);

					// A null quantity counts as one copy.
					int qtde =  DBUtil.campoNull(rsColeta.getString(colunaQtde))
							? 1 : rsColeta.getInt(colunaQtde);

					int pos = -1;

					// Copy i searches for a merge target starting at list index i, so the second
					// copy cannot merge into the label at index 0.
					for (int i = 0; i < qtde; i++) {
						String codigoRequisicaoMultiguia = agruparMultiguia ? multiguiaPrincipal : rsColeta.getString("req_codigo");

						// With isSaoMarcos the target is the first label whose code, minus its
						// tube digits, equals the padded filial plus guide.
						if (isSaoMarcos) {
							String codigoReq = Funcoes.preencheZero(filial, digitosTuboFilial) + Funcoes.preencheZero(codigoRequisicaoMultiguia, digitosTuboRequisicao);
							pos = localizarSaoMarcos(0, codigoReq, lista, tipoEtiqueta, digitosTuboTubo);
							
						} else {
							pos = localizar(i, rsColeta.getInt("set_codigo"), String.valueOf(tuboParaImprimir), lista, tipoEtiqueta, rsColeta.getInt("mco_codigo"), tuboPrimario);
						}
	
						//sem agrupamento por quantidade, as etiquetas excedentes são criadas separadas
						if(!agruparEtiquetaPorQtde && isQtdeEtiquetaMaiorQUeUM(qtde,i)) pos = -1;
	
						//atualiza data e hora da etiqueta
						StringBuilder bui = new StringBuilder();
						// Tube code is filial, guide and tube, each filled by preencheZero: filial
						// 1, guide 345 and tube 7 with widths 2, 6 and 2 give 0100034507.
						String codigoTubo = Funcoes.preencheZero(filial, digitosTuboFilial) + Funcoes.preencheZero((agruparMultiguia ? multiguiaPrincipal : rsColeta.getString("req_codigo")), digitosTuboRequisicao) + Funcoes.preencheZero((DBUtil.campoNull(String.valueOf(tuboParaImprimir)) ? "0" : String.valueOf(tuboParaImprimir)), digitosTuboTubo);
	
						// The same code without the tube part, 01000345 in that example.
						String codigoSemTudo = Funcoes.preencheZero(filial, digitosTuboFilial) + Funcoes.preencheZero((agruparMultiguia ? multiguiaPrincipal : rsColeta.getString("req_codigo")), digitosTuboRequisicao);
	
						String codigoComAdicionalLabExterno = "";
	
						if (enviarEtiquetaComoApoio) {
							codigoComAdicionalLabExterno = codigoTubo;
	
							if (!Funcoes.textoVazio(codigoAdicionalTuboLabExterno)) {
								// A configured extra code replaces the filial part; extra code 88
								// in the example gives 8800034507.
								codigoComAdicionalLabExterno =
										Funcoes.preencheZero(codigoAdicionalTuboLabExterno, digitosTuboFilial)
												+ Funcoes.preencheZero((codigoRequisicaoMultiguia == null ? rsColeta.getString("req_codigo") : codigoRequisicaoMultiguia), digitosTuboRequisicao)
												+ Funcoes.preencheZero((DBUtil.campoNull(String.valueOf(tuboParaImprimir)) ? "0" : String.valueOf(tuboParaImprimir)), digitosTuboTubo)
								;
							}
	
						}
	
						// For the row's own tube, and for each tube of a curve exam, the exam is
						// stamped and history written once per copy; a quantity of 3 gives three
						// history rows.
						if (tuboParaImprimir == tuboPrincipal || curva) {
							bui.delete(0, bui.length());
							if (tipoEtiqueta != 2 && tipoEtiqueta != 4) {
								bui.append("update examerequisicao set exr_dataetqcoleta = current_timestamp, usr_codetqcoleta = '");
							} else {
								bui.append("update examerequisicao set exr_dataetqtriagem = current_timestamp, usr_codetqtriagem = '");
							}
	
							bui.append(StringUtil.textoDB(usuario));
							bui.append("' ");
	
							// exr_codigoapoiado is written only when the column exists; with no
							// apoio code it is set to null.
							if (atualizarCodigoApoiado && DBUtil.campoExiste(
									stInserir,
									"examerequisicao",
									"exr_codigoapoiado"
							)) {
								if (Funcoes.textoVazio(codigoComAdicionalLabExterno)) {
									bui.append(", exr_codigoapoiado = null ");
								} else {
									String etiquetaPrincipal = codigoComAdicionalLabExterno;
	
									// For curve exams the tube digits are replaced by the
									// principal tube: 8800034507 with principal tube 3 and two
									// tube digits becomes 8800034503.
									if (curva) {
										etiquetaPrincipal = etiquetaPrincipal.substring(0, etiquetaPrincipal.length() - digitosTuboTubo);
										etiquetaPrincipal = etiquetaPrincipal + Funcoes.preencheZero(tuboPrincipal, digitosTuboTubo);
									}
	
									bui.append(", exr_codigoapoiado = '").append(StringUtil.textoDB(etiquetaPrincipal)).append("' ");
								}
	
							}
	
							bui.append(" where fil_codigo = ").append(filial);
							bui.append(" and exa_codigo = '");
							bui.append(StringUtil.textoDB(rsColeta.getString("exa_codigo")));
							bui.append("' and mco_codigo =  ");
							bui.append(rsColeta.getString("mco_codigo"));
							bui.append(" and req_codigo = ");
							bui.append(rsColeta.getString("req_codigo"));
	
							if (isColetaWeb) {
								stInserir.executeUpdate(bui.toString());
							} else {
								Conexao.executeUpdate(filial, stInserir, bui.toString());
							}
	
							//gravar histórico de impressão:
							gravarHistoricoImpressao(statementTemporario, filial, rsColeta.getString("req_codigo"), rsColeta.getString("exa_codigo"), rsColeta.getString("mco_codigo"), (isEtiquetaColeta(tipoEtiqueta) ? "C" : "T"), usuario);
						}
						
						// The recipient row is keyed by the row's own recipient and the printed
						// tube as rec_kodigo; the two differ only for curve tubes.
						bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
						bui.append("where fil_codigo = ");
						bui.append(filial);
						bui.append(" and exa_codigo = '");
						bui.append(StringUtil.textoDB(rsColeta.getString("exa_codigo")));
						bui.append("' and mco_codigo =  ");
						bui.append(rsColeta.getString("mco_codigo"));
						bui.append(" and req_codigo = ");
						bui.append(rsColeta.getString("req_codigo"));
						bui.append(" and rec_codigo = ");
						bui.append(rsColeta.getString("rec_codigo"));
						bui.append(" and rec_kodigo = ");
						bui.append(String.valueOf(tuboParaImprimir));
	
						ResultSet result = null;
	
						try {
							result = stInserir.executeQuery(bui.toString());
	
							if (result.next()) {
								//usa o código apoiado informado para o exame/material, se houver
	
								if(listExames != null){
									// A caller-supplied apoio code for the same exam and material
									// takes priority; with isEnviarEtiquetaComoApoio its tube
									// digits become the printed tube, so ABC1201 with two tube
									// digits and tube 5 becomes ABC1205. Codes shorter than the
									// tube digits throw.
									for (ParametroSet exame : listExames){
										if (exame.getString("codigoExame").equalsIgnoreCase(rsColeta.getString("exa_codigo"))
												&& exame.getInt("codigoMaterial") == rsColeta.getInt("mco_codigo")) {
	
											if (!Funcoes.textoVazio(exame.getString("codigoApoiado"))) {
												codigoComAdicionalLabExterno = exame.getString("codigoApoiado");
	
												if (isEnviarEtiquetaComoApoio) {
													codigoComAdicionalLabExterno = codigoComAdicionalLabExterno.substring(0, codigoComAdicionalLabExterno.length() - digitosTuboTubo);
													codigoComAdicionalLabExterno = codigoComAdicionalLabExterno + Funcoes.preencheZero(tuboParaImprimir, digitosTuboTubo);
												}
	
												break;
											}
										}
									}
								}
	
								// New rows store the apoio code, else the tube code, or null when
								// gravarCodigoTuboRecipiente is false; existing rows always get
								// the apoio or tube code.
								if (result.getInt("contagem") <= 0) {
									bui.delete(0, bui.length());
									bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
									bui.append("mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (");
									bui.append(filial);
									bui.append(", '");
									bui.append(StringUtil.textoDB(rsColeta.getString("exa_codigo")));
									bui.append("', ");
									bui.append(rsColeta.getString("mco_codigo"));
									bui.append(", ");
									bui.append(rsColeta.getString("req_codigo"));
									bui.append(", ");
									bui.append(rsColeta.getString("rec_codigo"));
									bui.append(", '").append((isEtiquetaColeta(tipoEtiqueta) ? "C" : "T")).append("'");
									bui.append(", ");
										bui.append(String.valueOf(tuboParaImprimir));
		
									if (gravarCodigoTuboRecipiente) {
										bui.append(", '").append(StringUtil.textoDB(!Funcoes.textoVazio(codigoComAdicionalLabExterno)
																? codigoComAdicionalLabExterno
																: codigoTubo
										)).append("' ");
									} else {
										bui.append(", null ");
									}
	
									bui.append(")");
									if (isColetaWeb) {
										stInserir.execute(bui.toString());
									} else {
										Conexao.execute(filial, stInserir, bui.toString());
									}
	
								} else {
									bui = new StringBuilder("update examerequisicaorecipiente set ere_codigoapoiado = '");
									bui.append(StringUtil.textoDB(!Funcoes.textoVazio(codigoComAdicionalLabExterno) ? codigoComAdicionalLabExterno : codigoTubo));
									bui.append("' ");
									bui.append("where fil_codigo = ");
									bui.append(filial);
									bui.append(" and exa_codigo = '");
									bui.append(StringUtil.textoDB(rsColeta.getString("exa_codigo")));
									bui.append("' and mco_codigo =  ");
									bui.append(rsColeta.getString("mco_codigo"));
									bui.append(" and req_codigo = ");
									bui.append(rsColeta.getString("req_codigo"));
									bui.append(" and rec_codigo = ");
									bui.append(rsColeta.getString("rec_codigo"));
									bui.append(" and rec_kodigo = ");
									bui.append(String.valueOf(tuboParaImprimir));
	
									if (isColetaWeb) {
										stInserir.execute(bui.toString());
									} else {
										Conexao.execute(filial, stInserir, bui.toString());
									}
								}
							}
	
							if (pos > -1) {
								// When the guide lookup at the start found more than one guide, a
								// copy is skipped if a label already holds this exam and the same
								// tube code, so a shared tube is not listed twice.
								if (multiguia != null && multiguia.length > 1 && lista != null) {
									boolean jaAdicionou = false;
									for (int j = 0; j < lista.size(); j++) {
										if (lista.get(j).codigosExames.contains(rsColeta.getString("exa_codigo"))
												&& lista.get(j).codigoTubo.equals(codigoTubo)
										) {
											jaAdicionou = true;
											break;
										}
									}
	
									if (jaAdicionou) {
										continue;
									}
								}
	
								// Merging into the label at pos may instead place the exam on a
								// later matching label or a new one when the tube is full; parse
								// or SQL errors are printed and that copy is dropped.
								try {
									adicionaTubo(lista, tipoEtiqueta,
											pos,
											String.valueOf(tuboParaImprimir),
											rsColeta.getString("exa_codigo"),
											rsColeta.getInt("mco_codigo"),
											rsColeta.getString("mco_descricao"),
											rsColeta.getString("mco_abreviatura"),
											qtde,
											rsColeta.getDouble(colunaVolume),
											rsColeta.getDouble("rec_capacidade"),
	
											codigoTubo,
											rsColeta.getString("pac_nome"),
											rsColeta.getString("pac_nomesocial"),
										    rsColeta.getDate("pac_datanasc"),
											rsColeta.getInt("fil_codigo"),
											rsColeta.getString("fil_descricao"),
											rsColeta.getString("unm_codigo"),
	
											rsColeta.getInt("set_codigo"),
										    rsColeta.getString("set_descricao"),
										    rsColeta.getString("set_sigla"),
	
											rsColeta.getTimestamp("exr_datamaterial"),
											descricaoTubo,
											rsColeta.getString("col_codigo"),
											rsColeta.getString("col_descricao"),
	
											rsColeta.getInt("con_codigo"),
											rsColeta.getString("con_razao"),
											rsColeta.getString("con_fantasia"),
											rsColeta.getTimestamp("dataHoraAtual"),
	
											rsColeta.getDouble("req_peso"),
											rsColeta.getDouble("req_altura"),
											rsColeta.getString("req_idade") + " "
													+ Tipos.tipoIdade(rsColeta.getString("req_anomes")),
											rsColeta.getString("tempoJejum"),
	
											rsColeta.getString("exr_volumediurese"),
											rsColeta.getString("exr_tempodiurese"),
											rsColeta.getBoolean("req_gestante"),
											rsColeta.getString("exr_descricaomaterial"),
	
											rsColeta.getBoolean("req_urgente"),
											rsColeta.getTimestamp("exr_datatriagem"),
	
											rsColeta.getString("pac_razaosocial"),
											rsColeta.getString("pac_cnpj"),
											rsColeta.getString("pac_proprietario"),
											rsColeta.getString("pac_sif"),
											rsColeta.getString("req_descricaoproduto"),
											rsColeta.getString("req_datafabricacao"),
											rsColeta.getString("req_numeroregistroproduto"),
											rsColeta.getString("req_temperaturacoletaproduto"),
											rsColeta.getString("req_numeroloteproduto"),
											rsColeta.getString("req_datavalidade"),
											rsColeta.getString("req_marcaproduto"),
											rsColeta.getString("req_lacreproduto"),
											rsColeta.getString("req_lacreprodutocontra"),
											rsColeta.getString("req_lacreprodutocontraempresa"),
											rsColeta.getString("req_doctoreferenciaproduto"),
											rsColeta.getString("req_temperaturarecebimento"),
											rsColeta.getString("req_tiporecebimentoproduto"),
											rsColeta.getInt("req_qtdeamostraproduto"),
											rsColeta.getDouble("req_qtdeunidadeproduto"),
											rsColeta.getString("unm_codigorequisicao"),
											rsColeta.getString("emb_descricao"),
											rsColeta.getDate("req_dataentregaprev"),
											rsColeta.getDate("req_datarecebimentoproduto"),
											rsColeta.getString("req_localcoletaproduto"),
											rsColeta.getTime("req_horarecebimentoproduto"),
											rsColeta.getString("multiguiaprincipal"),
											rsColeta.getString("multiguias"),
											rsColeta.getString("req_matricula"),
											rsColeta.getDouble("rec_volumeminimo"),
											rsColeta.getString("des_codigo"),
											rsColeta.getString("des_descricao"),
											rsColeta.getString("emc_instrcoleta"),
											rsColeta.getString("req_areaproduto"),
											rsColeta.getString("req_obs"),
	
											rsColeta.getString("codigoAlaHospital"),
											rsColeta.getString("descricaoAlaHospital"),
											rsColeta.getString("quartoHospital"),
											rsColeta.getString("leitoHospital"),
	
											rsColeta.getInt("codigoLabExternoPadrao"),
											rsColeta.getString("descricaoLabExternoPadrao"),
	
											codigoAdicionalTuboLabExterno,
											codigoComAdicionalLabExterno,
											
											rsColeta.getBoolean("emc_preparoespecial"),
											rsColeta.getString("pac_codigo"),
											rsColeta.getInt("req_idade"),
											rsColeta.getString("req_anomes"),
											Variaveis.nomeEstacao,
											rsColeta.getString("responsavelPacienteRequisicao"),
											rsColeta.getString("cpfResponsavelPacienteRequisicao"),
											rsColeta.getBoolean("incapacitadoPacienteRequisicao"),
	
											rsColeta.getString("responsavelPaciente"), 
											rsColeta.getString("cpfResponsavelPaciente"), 
											rsColeta.getBoolean("incapacitadoPaciente"),
											
											rsColeta.getString("dadosClinicosRequisicao"),
	
											rsColeta.getString("guiaRequisicao"),
											rsColeta.getString("codigoUsuarioAbertura"),
											rsColeta.getString("nomeUsuarioAbertura"),
	
											isSaoMarcos,
	
											rsColeta.getString("conservacaoExame"),
											rsColeta.getString("diasConservacaoExame"),
											rsColeta.getString("temperaturaInicialConservacaoExame"),
											rsColeta.getString("temperaturaFinalConservacaoExame"),
	
											rsColeta.getString("periodoGestacionalRequisicao"),

											rsColeta.getString("cpfPaciente"),
											rsColeta.getString("req_perguntas"),
											rsColeta.getString("req_sanitariasproduto"),

											rsColeta.getString("senhaWebPaciente"),
											rsColeta.getString("senhaWebRequisicao"),

											codigoSemTudo,
											tuboPrimario,
											utilizarCapacidadeTuboPrimario,
	
											codigoTodosExames.trim(),
											sdf.parse(rsColeta.getString("req_data")+" "+ rsColeta.getString("req_hora")),
											exameRecoletaSolicitada,
											rsColeta.getString("pac_mae")
									);
								}catch(SQLException | ParseException e) {
									e.printStackTrace();
								}
	
							} else {
								// No merge target: a new label starts here with the exam code
								// padded to 6 and position lista.size() + 1; req_data read as a
								// Date prints as yyyy-mm-dd, which keeps the parse pattern valid.
								Etiqueta etq = null;
								try {
									etq = new Etiqueta(String.valueOf(tuboParaImprimir),
											Funcoes. preencheVazio(rsColeta.getString("exa_codigo"), 6, Funcoes.DIREITA),
											rsColeta.getInt("mco_codigo"),
											rsColeta.getString("mco_descricao"),
											rsColeta.getString("mco_abreviatura"),
											qtde,
											rsColeta.getDouble(colunaVolume),
											rsColeta.getDouble("rec_capacidade"),
	
											codigoTubo,
											rsColeta.getString("pac_nome"),
											rsColeta.getString("pac_nomesocial"),
											rsColeta.getDate("pac_datanasc"),
											rsColeta.getInt("fil_codigo"),
											rsColeta.getString("fil_descricao"),
											rsColeta.getString("unm_codigo"),
	
											rsColeta.getInt("set_codigo"),
											rsColeta.getString("set_descricao"),
											rsColeta.getString("set_sigla"),
	
											rsColeta.getTimestamp("exr_datamaterial"),
											descricaoTubo,
											rsColeta.getString("col_codigo"),
											rsColeta.getString("col_descricao"),
	
											rsColeta.getInt("con_codigo"),
											rsColeta.getString("con_razao"),
											rsColeta.getString("con_fantasia"),
											rsColeta.getTimestamp("dataHoraAtual"),
	
											rsColeta.getDouble("req_peso"),
											rsColeta.getDouble("req_altura"),
											rsColeta.getString("req_idade") + " "
													+ Tipos.tipoIdade(rsColeta.getString("req_anomes")),
											rsColeta.getString("tempoJejum"),
	
											rsColeta.getString("exr_volumediurese"),
											rsColeta.getString("exr_tempodiurese"),
											rsColeta.getBoolean("req_gestante"),
											rsColeta.getString("exr_descricaomaterial"),
	
											rsColeta.getBoolean("req_urgente"),
											rsColeta.getTimestamp("exr_datatriagem"),
	
											rsColeta.getString("pac_razaosocial"),
											rsColeta.getString("pac_cnpj"),
											rsColeta.getString("pac_proprietario"),
											rsColeta.getString("pac_sif"),
											rsColeta.getString("req_descricaoproduto"),
											rsColeta.getString("req_datafabricacao"),
											rsColeta.getString("req_numeroregistroproduto"),
											rsColeta.getString("req_temperaturacoletaproduto"),
											rsColeta.getString("req_numeroloteproduto"),
											rsColeta.getString("req_datavalidade"),
											rsColeta.getString("req_marcaproduto"),
											rsColeta.getString("req_lacreproduto"),
											rsColeta.getString("req_lacreprodutocontra"),
											rsColeta.getString("req_lacreprodutocontraempresa"),
											rsColeta.getString("req_doctoreferenciaproduto"),
											rsColeta.getString("req_temperaturarecebimento"),
											rsColeta.getString("req_tiporecebimentoproduto"),
											rsColeta.getInt("req_qtdeamostraproduto"),
											rsColeta.getDouble("req_qtdeunidadeproduto"),
											rsColeta.getString("unm_codigorequisicao"),
											rsColeta.getString("emb_descricao"),
											rsColeta.getDate("req_dataentregaprev"),
											rsColeta.getDate("req_datarecebimentoproduto"),
											rsColeta.getTime("req_horarecebimentoproduto"),
											rsColeta.getString("req_localcoletaproduto"),
											rsColeta.getString("multiguiaprincipal"),
											rsColeta.getString("multiguias"),
											rsColeta.getString("req_matricula"),
											rsColeta.getDouble("rec_volumeminimo"),
											lista.size() + 1,
											rsColeta.getString("des_codigo"),
											rsColeta.getString("des_descricao"),
											rsColeta.getString("emc_instrcoleta"),
											rsColeta.getString("req_areaproduto"),
											rsColeta.getString("req_obs"),
	
											rsColeta.getString("codigoAlaHospital"),
											rsColeta.getString("descricaoAlaHospital"),
											rsColeta.getString("quartoHospital"),
											rsColeta.getString("leitoHospital"),
	
											rsColeta.getInt("codigoLabExternoPadrao"),
											rsColeta.getString("descricaoLabExternoPadrao"),
	
											codigoAdicionalTuboLabExterno,
											codigoComAdicionalLabExterno,
	
											rsColeta.getBoolean("emc_preparoespecial"),
											rsColeta.getString("pac_codigo"),
											rsColeta.getInt("req_idade"),
											rsColeta.getString("req_anomes"),
											Variaveis.nomeEstacao,
											rsColeta.getString("responsavelPacienteRequisicao"),
											rsColeta.getString("cpfResponsavelPacienteRequisicao"),
											rsColeta.getBoolean("incapacitadoPacienteRequisicao"),
	
											rsColeta.getString("responsavelPaciente"), 
											rsColeta.getString("cpfResponsavelPaciente"), 
											rsColeta.getBoolean("incapacitadoPaciente"),
	
											rsColeta.getString("dadosClinicosRequisicao"),
	
											rsColeta.getString("guiaRequisicao"),
	
											rsColeta.getString("codigoUsuarioAbertura"),
	
											rsColeta.getString("nomeUsuarioAbertura"),
	
											rsColeta.getString("periodoGestacionalRequisicao"),
												
											rsColeta.getString("cpfPaciente"),
											rsColeta.getString("req_perguntas"),
											rsColeta.getString("req_sanitariasproduto"),
	
											rsColeta.getString("senhaWebPaciente"),
											rsColeta.getString("senhaWebRequisicao"),
	
											codigoSemTudo,
											codigoTodosExames.trim(),
											sdf.parse(rsColeta.getDate("req_data")+" "+ rsColeta.getString("req_hora")),
											exameRecoletaSolicitada,
											rsColeta.getString("pac_mae")
									);
								}catch(SQLException | ParseException e) {
									e.printStackTrace();
								}
	
								// Conservation details are set after construction, and the exam
								// joins the pair list that getExamesParaRecoleta later checks.
								etq.setConservacaoExame(rsColeta.getString("conservacaoExame"));
								etq.setDiasConservacaoExame(rsColeta.getString("diasConservacaoExame"));
								etq.setTemperaturaInicialConservacaoExame(rsColeta.getString("temperaturaInicialConservacaoExame"));
								etq.setTemperaturaFinalConservacaoExame(rsColeta.getString("temperaturaFinalConservacaoExame"));
	
								etq.exameParaRecoleta.add(new ExameAdicionado(rsColeta.getString("exa_codigo"), rsColeta.getInt("mco_codigo")));
	
	
								lista.add(etq);
							}
	
						} finally {
							if (result != null) {
								result.close();
							}
						}
	
					}
				}
			}

		} finally {
			// The row cursor is closed even when a write fails; the statements remain owned by the
			// caller.
			if (rsColeta != null) {
				rsColeta.close();
			}
		}

		return lista;
	}


	/**
	 * Busca dados para criação de recipientes, ignorando exames já em lote externo não estornado
	 */
	private static String getSqlDadosRecipienteTelaCriarLote(String filial, String requisicao, boolean isColeta, String exame, String material) {
		// Same query as getSqlDadosRecipiente except that exams with any lot row lacking an
		// estorno user are skipped; rows are ordered by recipient, material, quantity and exam.
		StringBuilder bui = new StringBuilder("SELECT a.exa_codigo, b.rec_codigo,\tc.rec_descricao, d.mco_codigo, a.req_codigo, s.set_codigo, a.fil_codigo ");
		bui.append(" FROM examerequisicao a");
		bui.append(" LEFT JOIN requisicao e ON a.fil_codigo = e.fil_codigo\tAND a.req_codigo = e.req_codigo");
		
		if (isColeta) {
			bui.append(" LEFT JOIN recipcoleta b ON a.fil_codigo = b.fil_codigo AND upper(a.exa_codigo) = upper(b.exa_codigo) AND a.mco_codigo = b.mco_codigo");
		} else {
			bui.append(" LEFT JOIN reciptriagem b ON a.fil_codigo = b.fil_codigo AND upper(a.exa_codigo) = upper(b.exa_codigo) AND a.mco_codigo = b.mco_codigo");
		}
		
		bui.append(" JOIN recipientes c ON b.fil_codigo = c.fil_codigo AND b.rec_codigo = c.rec_codigo");
		bui.append(" LEFT JOIN materialcoleta d ON a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo");
		bui.append(" LEFT JOIN loteexternoexamerequisicao lo ON a.fil_codigo = lo.fil_codigo and a.req_codigo = lo.req_codigo and a.exa_codigo = lo.exa_codigo and a.mco_codigo = lo.mco_codigo ");
		bui.append(" LEFT JOIN examesetor es ON a.fil_codigo = es.fil_codigo AND upper(a.exa_codigo) = upper(es.exa_codigo)");
		bui.append(" LEFT JOIN setores s ON es.fil_codigo = s.fil_codigo AND es.set_codigo = s.set_codigo");
		bui.append(" WHERE a.fil_codigo = ").append(filial).append(" AND a.req_codigo IN (").append(requisicao).append(") ");
		bui.append(" AND (not e.req_excluida OR (e.req_excluida AND e.req_origemagendamento)) AND a.exr_excluido = false ");
		bui.append(" AND (a.exr_situacao = '' or a.exr_situacao is null OR a.exr_situacao = 'T' OR a.exr_situacao = 'R') ");
		bui.append(" AND es.ese_printetqcoleta = true ");
		bui.append(" and (select count(*) from loteexternoexamerequisicao lo where lo.fil_codigo = a.fil_codigo and lo.req_codigo = a.req_codigo and lo.exa_codigo = a.exa_codigo and lo.mco_codigo = a.mco_codigo and lo.usr_codestorno is null) <= 0 ");
	
		if (!StringUtil.isEmpty(material)) {
			bui.append(" AND A.mco_codigo =  ").append(material);
		}

		if (!StringUtil.isEmpty(exame)) {
			bui.append(" AND a.exa_codigo = '").append(exame).append("' ");
		}

		bui.append(" ORDER BY b.rec_codigo, a.mco_codigo, ");
		
		if (isColeta) {
			bui.append("b.rco_qtde, ");
		} else {
			bui.append("b.rtr_qtde, ");
		}
		
		bui.append("a.exa_codigo ");
		return bui.toString();
	}

	
	
	/**
	 * Busca dados para criação de recipientes
	 */
	private static String getSqlDadosRecipiente(String filial, String requisicao, boolean isColeta, String exame, String material) {
		// Selects one row per exam and recipient for the requisitions in requisicao, a comma list,
		// among exams not deleted and in situation empty, T or R in sectors enabled for collection
		// labels; exam and material filters are added only when not empty.
		StringBuilder bui = new StringBuilder("SELECT a.exa_codigo, b.rec_codigo,\tc.rec_descricao, d.mco_codigo, a.req_codigo, s.set_codigo, a.fil_codigo ");
		bui.append(" FROM examerequisicao a");
		bui.append(" LEFT JOIN requisicao e ON a.fil_codigo = e.fil_codigo\tAND a.req_codigo = e.req_codigo");
		
		if (isColeta) {
			bui.append(" LEFT JOIN recipcoleta b ON a.fil_codigo = b.fil_codigo AND upper(a.exa_codigo) = upper(b.exa_codigo) AND a.mco_codigo = b.mco_codigo");
		} else {
			bui.append(" LEFT JOIN reciptriagem b ON a.fil_codigo = b.fil_codigo AND upper(a.exa_codigo) = upper(b.exa_codigo) AND a.mco_codigo = b.mco_codigo");
		}
		
		bui.append(" JOIN recipientes c ON b.fil_codigo = c.fil_codigo AND b.rec_codigo = c.rec_codigo");
		bui.append(" LEFT JOIN materialcoleta d ON a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo");
		bui.append(" LEFT JOIN examesetor es ON a.fil_codigo = es.fil_codigo AND upper(a.exa_codigo) = upper(es.exa_codigo)");
		bui.append(" LEFT JOIN setores s ON es.fil_codigo = s.fil_codigo AND es.set_codigo = s.set_codigo");
		bui.append(" WHERE a.fil_codigo = ").append(filial).append(" AND a.req_codigo IN (").append(requisicao).append(") ");
		bui.append(" AND (not e.req_excluida OR (e.req_excluida AND e.req_origemagendamento)) AND a.exr_excluido = false ");
		bui.append(" AND (a.exr_situacao = '' or a.exr_situacao is null OR a.exr_situacao = 'T' OR a.exr_situacao = 'R') ");
		bui.append(" AND es.ese_printetqcoleta = true ");
	
		if (!StringUtil.isEmpty(material)) {
			bui.append(" AND A.mco_codigo =  ").append(material);
		}

		if (!StringUtil.isEmpty(exame)) {
			bui.append(" AND a.exa_codigo = '").append(exame).append("' ");
		}

		bui.append(" ORDER BY b.rec_codigo, a.mco_codigo, ");
		
		if (isColeta) {
			bui.append("b.rco_qtde, ");
		} else {
			bui.append("b.rtr_qtde, ");
		}
		
		bui.append("a.exa_codigo ");
		return bui.toString();
	}

	
	/**
	 * Cria o recipiente, apenas o codigo kodigo
	 */
	public static void criaRecipiente(boolean isColetaWeb, String filial, String requisicao, int tipoEtiqueta, boolean isEnviarEtiquetaComoApoio, boolean agruparMultiguia, Statement st, Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface, boolean agruparGuiasInterface, String exame, String material)
	{
		// Creates or refreshes recipient rows holding the tube code for each exam of a requisition
		// without printing anything; errors are printed to the console rather than thrown.
		ResultSet rsRecipiente = null;
		@SuppressWarnings("unused")
		LinkedHashMap<String, String[]> registro = new LinkedHashMap<>();
		String requisicaoPai = requisicao;
		
		// With guide grouping and agruparInterface 0 or 1, requisicao becomes the comma list of
		// all guides, while requisicaoPai keeps the original code for the tube code.
		if(agruparGuiasInterface && (agruparInterface == 0 || agruparInterface == 1))
		{
			Integer[] multiguia = null;
			try 
			{
				multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
			} 
			catch (SQLException e1) 
			{
				if(!isColetaWeb)
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n"+e1.getMessage(), e1.getStackTrace());
			}				
			
			requisicao = StringUtil.implode(Arrays.asList(multiguia), ",");
		}
		
		try 
		{
			rsRecipiente = st.executeQuery(getSqlDadosRecipiente(filial, requisicao, isEtiquetaColeta(tipoEtiqueta), exame, material));
		} 
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}

		try 
		{
			while (rsRecipiente.next()) 
			{
				int tuboParaImprimir = rsRecipiente.getInt("rec_codigo");

				// Grouped tubes carry the original requisition and others their own guide: filial
				// 1, guide 345 and tube 7 with widths 2, 6 and 2 give 0100034507.
				String codigoTubo = 
						Funcoes.preencheZero(filial, digitosTuboFilial)+
						Funcoes.preencheZero(agruparMultiguia ? requisicaoPai : 
							rsRecipiente.getString("req_codigo"), digitosTuboRequisicao)+
						Funcoes.preencheZero((DBUtil.campoNull(String.valueOf(tuboParaImprimir)) ? "0" : String.valueOf(tuboParaImprimir)), digitosTuboTubo);
				
				// Here rec_codigo and rec_kodigo are both the row's recipient.
				StringBuilder bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
				bui.append("where fil_codigo = ");
				bui.append(filial);
				bui.append(" and exa_codigo = '");
				bui.append(rsRecipiente.getString("exa_codigo"));
				bui.append("' and mco_codigo =  ");
				bui.append(rsRecipiente.getString("mco_codigo"));
				bui.append(" and req_codigo = ");
				bui.append(rsRecipiente.getString("req_codigo"));
				bui.append(" and rec_codigo = ");
				bui.append(rsRecipiente.getString("rec_codigo"));
				bui.append(" and rec_kodigo = ");
				bui.append(rsRecipiente.getString("rec_codigo"));
				
				ResultSet result = null;
				
				result = st2.executeQuery(bui.toString());
				
				if (result.next())
				{
					bui.delete(0, bui.length());
					String tipo = isEtiquetaColeta(tipoEtiqueta) ? "C" : "T";

					// Missing rows are inserted with type C or T and the tube code; existing rows
					// get the tube code refreshed.
					if(result.getInt("contagem") <= 0)
					{
						bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
						bui.append("mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (");
						bui.append(filial);
						bui.append(", '");
						bui.append(rsRecipiente.getString("exa_codigo"));
						bui.append("', ");
						bui.append(rsRecipiente.getString("mco_codigo"));
						bui.append(", ");
						bui.append(rsRecipiente.getString("req_codigo"));
						bui.append(", ");
						bui.append(rsRecipiente.getString("rec_codigo"));
						bui.append(", '").append(tipo).append("'");
						bui.append(", ");
						bui.append(rsRecipiente.getString("rec_codigo"));
						bui.append(", '").append(codigoTubo).append("' ");
						bui.append(")");
					}
					else
					{

						bui.append("update examerequisicaorecipiente set ere_codigoapoiado = '").append(codigoTubo).append("' ");
						bui.append("  where ");
						bui.append("    fil_codigo = ").append(filial);
						bui.append("    and exa_codigo = '").append(rsRecipiente.getString("exa_codigo")).append("' ");
						bui.append("    and mco_codigo = ").append(rsRecipiente.getString("mco_codigo"));
						bui.append("    and req_codigo = ").append(rsRecipiente.getString("req_codigo"));
						bui.append("    and rec_codigo = ").append(rsRecipiente.getString("rec_codigo"));
						bui.append("    and ere_tipo = '").append(tipo).append("'");
						bui.append("    and rec_kodigo = ").append(rsRecipiente.getString("rec_codigo"));
					}
					if(isColetaWeb)
						st2.executeUpdate(bui.toString());
					else
						Conexao.execute(filial, st2, bui.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Cria o recipiente, apenas o codigo kodigo
	 */
	public static void criaRecipienteTelaCriarLote(boolean isColetaWeb, String filial, String requisicao, int tipoEtiqueta, boolean isEnviarEtiquetaComoApoio, boolean agruparMultiguia, Statement st, Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface, boolean agruparGuiasInterface, String exame, String material)
	{
		// Same steps as criaRecipiente, but rows come from getSqlDadosRecipienteTelaCriarLote, so
		// exams already in a lot without an estorno are left alone.
		ResultSet rsRecipiente = null;
		@SuppressWarnings("unused")
		LinkedHashMap<String, String[]> registro = new LinkedHashMap<>();
		String requisicaoPai = requisicao;
		
		if(agruparGuiasInterface && (agruparInterface == 0 || agruparInterface == 1))
		{
			Integer[] multiguia = null;
			try 
			{
				multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
			} 
			catch (SQLException e1) 
			{
				if(!isColetaWeb)
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n"+e1.getMessage(), e1.getStackTrace());
			}				
			
			requisicao = StringUtil.implode(Arrays.asList(multiguia), ",");
		}
		
		try 
		{
			rsRecipiente = st.executeQuery(getSqlDadosRecipienteTelaCriarLote(filial, requisicao, isEtiquetaColeta(tipoEtiqueta), exame, material));
		} 
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}

		try 
		{
			while (rsRecipiente.next()) 
			{
				int tuboParaImprimir = rsRecipiente.getInt("rec_codigo");

				String codigoTubo = 
						Funcoes.preencheZero(filial, digitosTuboFilial)+
						Funcoes.preencheZero(agruparMultiguia ? requisicaoPai : 
							rsRecipiente.getString("req_codigo"), digitosTuboRequisicao)+
						Funcoes.preencheZero((DBUtil.campoNull(String.valueOf(tuboParaImprimir)) ? "0" : String.valueOf(tuboParaImprimir)), digitosTuboTubo);
				
				StringBuilder bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
				bui.append("where fil_codigo = ");
				bui.append(filial);
				bui.append(" and exa_codigo = '");
				bui.append(rsRecipiente.getString("exa_codigo"));
				bui.append("' and mco_codigo =  ");
				bui.append(rsRecipiente.getString("mco_codigo"));
				bui.append(" and req_codigo = ");
				bui.append(rsRecipiente.getString("req_codigo"));
				bui.append(" and rec_codigo = ");
				bui.append(rsRecipiente.getString("rec_codigo"));
				bui.append(" and rec_kodigo = ");
				bui.append(rsRecipiente.getString("rec_codigo"));
				
				ResultSet result = null;
				
				result = st2.executeQuery(bui.toString());
				
				if (result.next())
				{
					bui.delete(0, bui.length());
					String tipo = isEtiquetaColeta(tipoEtiqueta) ? "C" : "T";

					if(result.getInt("contagem") <= 0)
					{
						bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
						bui.append("mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (");
						bui.append(filial);
						bui.append(", '");
						bui.append(rsRecipiente.getString("exa_codigo"));
						bui.append("', ");
						bui.append(rsRecipiente.getString("mco_codigo"));
						bui.append(", ");
						bui.append(rsRecipiente.getString("req_codigo"));
						bui.append(", ");
						bui.append(rsRecipiente.getString("rec_codigo"));
						bui.append(", '").append(tipo).append("'");
						bui.append(", ");
						bui.append(rsRecipiente.getString("rec_codigo"));
						bui.append(", '").append(codigoTubo).append("' ");
						bui.append(")");
					}
					else
					{

						bui.append("update examerequisicaorecipiente set ere_codigoapoiado = '").append(codigoTubo).append("' ");
						bui.append("  where ");
						bui.append("    fil_codigo = ").append(filial);
						bui.append("    and exa_codigo = '").append(rsRecipiente.getString("exa_codigo")).append("' ");
						bui.append("    and mco_codigo = ").append(rsRecipiente.getString("mco_codigo"));
						bui.append("    and req_codigo = ").append(rsRecipiente.getString("req_codigo"));
						bui.append("    and rec_codigo = ").append(rsRecipiente.getString("rec_codigo"));
						bui.append("    and ere_tipo = '").append(tipo).append("'");
						bui.append("    and rec_kodigo = ").append(rsRecipiente.getString("rec_codigo"));
					}
					if(isColetaWeb)
						st2.executeUpdate(bui.toString());
					else
						Conexao.execute(filial, st2, bui.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Indica se a quantidade de etiquetas passa de um e se não é a primeira etiqueta
	 */
	private static boolean isQtdeEtiquetaMaiorQUeUM(int pQtdeEtiquetas, int i) {
		// True for each copy after the first when more than one is needed: qtde 3 gives false,
		// true and true for i 0, 1 and 2.
		return pQtdeEtiquetas>1 && i>0;
	}


	/**
	 * A true parameter decides alone; otherwise the database check runs for the given exam,
	 * material and lab.
	 */
	private static boolean isAgruparMultiguia(String pCodigoFilial, String pCodigoRequisicao, String pCodigoExame, String pCodigoMaterial, String pCodigoLabExterno, boolean pIsAgruparGuiasInterface, Statement pStatement) throws SQLException {
		return pIsAgruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(pStatement, pCodigoFilial, pCodigoRequisicao, pCodigoExame, pCodigoMaterial, pCodigoLabExterno);
	}


    /**
     * Builds the label row query for one requisition or its guides, with recipient, patient,
     * product, hospital and lab columns read by criaEtiqueta.
     */
    private static StringBuilder getSQL(String filial, String requisicao, String[] exames, int[] materiais, boolean reimprimir, String situacaoAdicional, Statement statement, int tipoEtiqueta, ListaExameMaterial<ExameMaterial> listaExamesHPDirectNaoImprimir, boolean agruparMultiguia, String multiguiaPrincipal, StringBuilder multiguias, String parametroImprimirEtqTriagemSemMaterial, boolean parametroImprimirEtqColetaSemMaterial, boolean parametroImprimirEtqColetaSelecionadaSemMaterial, boolean agruparEtiquetaPorQtde, boolean isImpressaoAutomatica) {
        StringBuilder buf = new StringBuilder();
        buf.append("select a.exa_codigo, c.rec_capacidade, b.rec_codigo, ");
        // The interface flag is aliased temInterface; quantity and volume keep their table names,
        // which criaEtiqueta picks through colunaQtde and colunaVolume.
        if (isEtiquetaColeta(tipoEtiqueta)) {
            buf.append("b.rco_qtde, b.rco_volume, b.rco_interface as temInterface, ");
        } else {
            buf.append("b.rtr_qtde, b.rtr_volume, b.rtr_interface as temInterface, ");
        }
        buf.append("d.mco_abreviatura, d.mco_codigo, d.mco_descricao, a.req_codigo, f.pac_nome, f.pac_datanasc, f.pac_mae, c.rec_capacidade, c.unm_codigo, ");
        buf.append("s.set_codigo, s.set_descricao, s.set_sigla, a.fil_codigo, filial.fil_descricao, e.con_codigo, e.des_codigo, ");
        buf.append("a.exr_datamaterial, c.rec_descricao, coletas.col_codigo, coletas.col_descricao, ");
        buf.append("con.con_codigo, con.con_razao, con.con_fantasia, ");
        buf.append("destino.des_codigo, destino.des_descricao, ");
        buf.append("emc.emc_instrcoleta, e.req_obs, e.req_sanitariasproduto, e.req_perguntas, ");
        buf.append("current_timestamp as dataHoraAtual, (e.req_urgente or coalesce(a.exr_urgente, false)) as req_urgente, ");
        buf.append("e.req_peso, e.req_altura, e.req_idade, e.req_anomes, e.req_matricula, ");
        buf.append("CASE WHEN exr_intervaloJejum is null then TO_CHAR(exr_tempoJejum,'HH24:MI') else TO_CHAR(exr_intervaloJejum,'HH24:MI') end  as tempoJejum, a.exr_volumediurese, a.exr_tempodiurese, ");
        buf.append("e.req_responsavel as responsavelPacienteRequisicao, e.req_cpfresponsavel as cpfResponsavelPacienteRequisicao, coalesce(e.req_incapacitado,false) as incapacitadoPacienteRequisicao,");
        buf.append("f.pac_responsavel as responsavelPaciente, f.pac_cpfresponsavel as cpfResponsavelPaciente, coalesce(f.pac_incapacitado, false) as incapacitadoPaciente,");
        buf.append("e.req_gestante, a.exr_descricaomaterial, a.exr_datatriagem, e.req_idade, e.req_anomes, ");
        buf.append("f.pac_razaosocial, f.pac_proprietario, f.pac_cnpj, f.pac_sif, ");
        buf.append("e.req_descricaoproduto, e.req_datafabricacao, e.req_numeroregistroproduto, ");
        buf.append("e.req_temperaturacoletaproduto, e.req_numeroloteproduto, e.req_datavalidade, ");
        buf.append("e.req_localcoletaproduto,  c.rec_volumeminimo, ");
        // The principal guide and the guide list are selected as literal text so each Etiqueta can
        // carry them.
        buf.append("'").append(multiguiaPrincipal).append("' as multiguiaprincipal, ");
        buf.append("'").append(multiguias).append("' as multiguias, ");
        buf.append("e.req_marcaproduto, e.req_lacreproduto, e.req_lacreprodutocontra, e.req_areaproduto,");
        buf.append("e.req_lacreprodutocontraempresa, e.req_doctoreferenciaproduto, ");
        buf.append("e.req_temperaturarecebimento, e.req_tiporecebimentoproduto, ");
        buf.append("e.req_qtdeamostraproduto, e.req_qtdeunidadeproduto, e.unm_codigo as unm_codigorequisicao, ");
        buf.append("e.req_datarecebimentoproduto, e.req_horarecebimentoproduto, e.req_dataentregaprev, ");
        buf.append("emb.emb_descricao, ");
        buf.append("emc.emc_preparoespecial, ");
        buf.append("emc.emc_conservacao AS conservacaoExame, ");
        buf.append("emc.emc_diasconserva AS diasConservacaoExame, ");
        buf.append("emc.emc_temperaturainicial AS temperaturaInicialConservacaoExame, ");
        buf.append("emc.emc_temperaturafinal AS temperaturaFinalConservacaoExame, ");
        buf.append("e.req_dclinicos dadosClinicosRequisicao, ");
        buf.append("ala.ala_codigo as codigoAlaHospital, ");
        buf.append("ala.ala_descricao as descricaoAlaHospital, ");
        buf.append("e.req_quarto as quartoHospital, ");
        buf.append("e.req_leito as leitoHospital,");
        buf.append("lae.lae_configuracao, lae.lae_codigo as codigoLabExternoPadrao, lae.lae_descricao as descricaoLabExternoPadrao, '' as tuboComAdicionalLabExternoPadrao, ");
        buf.append("filial.lae_codigo as codigoLabExternoFilial,");
        buf.append("ele.lae_codigo as codigoLabExternoExame,");
        buf.append("filial.fil_integrar,");
        buf.append("f.pac_codigo, COALESCE(a.exr_codigoapoiado, '') as exr_codigoapoiado, f.pac_nomesocial, ");
        buf.append("req_guia as guiaRequisicao, e.usr_codabertura as codigoUsuarioAbertura, usr.usr_nome as nomeUsuarioAbertura ");
        buf.append(", e.req_periodogestacional as periodoGestacionalRequisicao, f.pac_cpf as cpfPaciente , f.pac_senhaweb as senhaWebPaciente, e.req_senhaweb as senhaWebRequisicao ");
        buf.append(", e.req_data , e.req_hora ");
        buf.append("from examerequisicao a ");
        buf.append("left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
        buf.append("left join paciente f on e.fil_codigo = f.fil_codigo and e.pac_codigo = f.pac_codigo ");
        //Registro de recipientes coleta ou triagem
        if (isEtiquetaColeta(tipoEtiqueta)) {
            buf.append("left join recipcoleta b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) and a.mco_codigo = b.mco_codigo ");
        } else {
            buf.append("left join reciptriagem b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) and a.mco_codigo = b.mco_codigo ");
        }
        // This inner join drops exams with no recipient configured for the label kind.
        buf.append("join recipientes c on b.fil_codigo = c.fil_codigo and b.rec_codigo = c.rec_codigo ");
        buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
        buf.append("left join examesetor es on a.fil_codigo = es.fil_codigo and upper(a.exa_codigo) = upper(es.exa_codigo) ");
        buf.append("left join setores s on es.fil_codigo = s.fil_codigo and es.set_codigo = s.set_codigo ");
        buf.append("left join coletas on e.fil_codigo = coletas.fil_codigo and e.col_codigo = coletas.col_codigo ");
        buf.append("left join destino on e.fil_codigo = destino.fil_codigo and e.des_codigo = destino.des_codigo ");
        buf.append("left join examematcoleta emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        buf.append("left join convenios con on e.fil_codigo = con.fil_codigo and e.con_codigo = con.con_codigo ");
        buf.append("left join embalagemproduto emb on e.fil_codigo = emb.fil_codigo and e.emb_codigo = emb.emb_codigo ");
        buf.append("left join alahospital ala on e.fil_codigo = ala.fil_codigo and e.ala_codigo = ala.ala_codigo ");
        // When the filial integrates and has a default lab, rows for both the default lab and the
        // filial's lab are joined, so an exam can appear twice; criaEtiqueta keeps the filial's
        // lab row.
        if (isLabExternoPadraoFilial(statement, filial)) {
            buf.append("left join examematcoletalabexterno ele on a.fil_codigo = ele.fil_codigo and  a.exa_codigo = ele.exa_codigo and a.mco_codigo = ele.mco_codigo and (ele.ele_padrao or filial.lae_codigo = ele.lae_codigo) ");
        } else {
            buf.append("left join examematcoletalabexterno ele on a.fil_codigo = ele.fil_codigo and  a.exa_codigo = ele.exa_codigo and a.mco_codigo = ele.mco_codigo  and ele.ele_padrao  ");
        }
        buf.append("left join labexterno lae on a.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
        buf.append("left join loteexternorequisicao ler on a.fil_codigo = ler.fil_codigo and lae.lae_codigo = ler.lae_codigo and a.req_codigo = ler.req_codigo and ler.leq_dataestorno is null ");
        buf.append("left join usuario usr on a.fil_codigo = usr.fil_codigo and e.usr_codabertura = usr.usr_codigo ");
        // The lot join exists only for automatic printing, where the reprint filter below needs
        // laex.
        if (isImpressaoAutomatica) {
            buf.append("left join loteexternoexamerequisicao laex on  a.fil_codigo = laex.fil_codigo and lae.lae_codigo = laex.lae_codigo and a.req_codigo = laex.req_codigo and a.exa_codigo = laex.exa_codigo and a.mco_codigo = laex.mco_codigo ");
        }
        buf.append("where a.fil_codigo = ");
        buf.append(filial);
        // Grouped queries take the guide list, others multiguiaPrincipal, which equals the
        // requisition when not grouped.
        buf.append(" and a.req_codigo IN (").append(agruparMultiguia ? multiguias : multiguiaPrincipal).append(") ");
        buf.append(" and (not e.req_excluida OR (e.req_excluida AND e.req_origemagendamento))  and a.exr_excluido = false ");
        // Situations empty, null, T, N and P always qualify; the additional situation is added,
        // and F and R for types 1 or 3 with their flags or type 2 with triage parameter 1. Type 1
        // with its flag and situacaoAdicional R yields T, R, F, R, N, P.
        buf.append(" and (a.exr_situacao = '' or a.exr_situacao is null or a.exr_situacao = '");
        buf.append("T");
        if (!Funcoes.textoVazio(situacaoAdicional)) {
            buf.append("' or a.exr_situacao = '");
            buf.append(situacaoAdicional.replace("'", "''"));
        }
        if ((tipoEtiqueta == 1 && parametroImprimirEtqColetaSemMaterial) || 
                (tipoEtiqueta == 3 && parametroImprimirEtqColetaSelecionadaSemMaterial)) {
            buf.append("' or a.exr_situacao = '").append("F");
            buf.append("' or a.exr_situacao = '").append("R");
        } else if (tipoEtiqueta == 2 && parametroImprimirEtqTriagemSemMaterial != null && parametroImprimirEtqTriagemSemMaterial.equals("1")) {
            buf.append("' or a.exr_situacao = '").append("F");
            buf.append("' or a.exr_situacao = '").append("R");
        }
        buf.append("' or a.exr_situacao = '").append("N");
        buf.append("' or a.exr_situacao = '").append("P");
        buf.append("')");

        // Exam and material arrays of equal length filter by pairs; otherwise only exam codes
        // filter and materials are ignored.
        if (exames != null && exames.length > 0 && materiais != null && exames.length == materiais.length) {
            buf.append(" and ( ");
            for (int i = 0; i < exames.length; i++) {
                buf.append("(a.exa_codigo = '");
                buf.append(exames[i] == null ? null : exames[i].replace("'", "''"));
                buf.append("' and a.mco_codigo = ");
                buf.append(materiais[i]);
                buf.append(") ");
                if (i < exames.length - 1) {
                    buf.append(" or ");
                }
            }
            buf.append(") ");
        } else if (exames != null && exames.length > 0) {
            buf.append(" and ( ");
            for (int i = 0; i < exames.length; i++) {
                buf.append("(a.exa_codigo = '");
                buf.append(exames[i] == null ? null : exames[i].replace("'", "''"));
                buf.append("') ");
                if (i < exames.length - 1) {
                    buf.append(" or ");
                }
            }
            buf.append(") ");
        }
        // Without reprint, only exams never stamped for this label kind qualify, plus, in
        // automatic printing, exams whose lot row has an estorno user.
        if (!reimprimir) {
            if (isEtiquetaColeta(tipoEtiqueta)) {
                buf.append(" and (a.exr_dataetqcoleta is null ");
                if (isImpressaoAutomatica) {
                    buf.append(" or laex.usr_codestorno is not null");
                }
                buf.append(") ");
            } else {
                buf.append(" and (a.exr_dataetqtriagem is null ");
                if (isImpressaoAutomatica) {
                    buf.append(" or laex.usr_codestorno is not null");
                }
                buf.append(") ");
            }
        }
        //verifica se a etiqueta do setor esta habilitada
        if (isEtiquetaColeta(tipoEtiqueta)) {
            buf.append(" and es.ese_printetqcoleta = true ");
        } else {
            buf.append(" and es.ese_printetqtriagem = true ");
        }
        // Exams already printed elsewhere are excluded by exam/material pair.
        if (listaExamesHPDirectNaoImprimir != null && !listaExamesHPDirectNaoImprimir.isEmpty()) {
            buf.append(" and (a.exa_codigo, a.mco_codigo) NOT IN (");
            for (int i = 0; i < listaExamesHPDirectNaoImprimir.size(); i++) {
                ExameMaterial exameMaterial = listaExamesHPDirectNaoImprimir.get(i);
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append("(").append(StringUtil.textoDBEscape(exameMaterial.getCodigoExame()));
                buf.append(",").append(exameMaterial.getCodigoMaterial()).append(")");
            }
            buf.append(") ");
        }

        // Order drives packing: with grouping by quantity the largest quantities come first;
        // otherwise rows follow sector, recipient, material, quantity and exam, so exams sharing a
        // tube are adjacent when localizar searches.
        if (agruparEtiquetaPorQtde) {
            if (isEtiquetaColeta(tipoEtiqueta)) {
                buf.append("order by b.rco_qtde desc ");
            } else {
                buf.append("order by b.rtr_qtde desc");
            }
        } else {
            // Condicao ordenacao etiquetas
            buf.append(" order by s.set_codigo, b.rec_codigo, a.mco_codigo, ");
            if (isEtiquetaColeta(tipoEtiqueta)) {
                buf.append("b.rco_qtde, ");
            } else {
                buf.append("b.rtr_qtde, ");
            }
            buf.append(" a.exa_codigo");
        }
        return buf;
    }


    /**
     * Types 1 and 3 are collection labels; every other value, including 2 and 4, is treated as
     * triage.
     */
    private static boolean isEtiquetaColeta(int tipoEtiqueta) {
        return tipoEtiqueta == 1 || tipoEtiqueta == 3;
    }


    /**
     * True only when the filial row exists, has a lab code and integrates; query errors count as
     * false.
     */
    private static boolean isLabExternoPadraoFilial(Statement st, String filial) {
        //Executa uma busca no banco para identificar se o LAB Externo Padrão foi setado para a Filial e se ela integra.
        StringBuilder buf = new StringBuilder("select fil_codigo, lae_codigo, fil_integrar from filiais_postocoleta ");
        buf.append(" where fil_codigo = ").append(filial);
        try {
            ResultSet rs = st.executeQuery(buf.toString());
            if(!rs.next()) {
                return false;
            }

            if (DBUtil.campoNull(rs.getString("lae_codigo")) || !rs.getBoolean("fil_integrar")) {
                return false;
            }
            return true;            
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns the guide of the first entry whose exame matches the code ignoring case, or null
     * when either input is null or nothing matches.
     */
    private static String getCodigoRequisicaoMultiguia(String codigoExame, ArrayList<Registro> lista) {
        if (lista == null || codigoExame == null) {
            return null;
        }
        for (int i=0; i<lista.size(); i++) {
            Registro reg = lista.get(i);

            if (codigoExame.equalsIgnoreCase(reg.getValor("exame").toString())) {
                return reg.getValor("requisicao").toString();
            }
        }
        return null;
    }


    /**
     * Finds the first label from posini whose tube matches; collection labels with tuboPrimario
     * share it across sectors and materials, otherwise sector and material must also match.
     * Returns -1 when none.
     */
    private static int localizar(int posini, int setor, String tubo, ArrayList<Etiqueta> lista, int tipoEtiqueta, int materialCodigo, boolean tuboPrimario) {
        int retorno = -1;
        if (posini < lista.size() && !lista.isEmpty()) {
            for (int i = posini; i < lista.size(); i++) {
                Etiqueta o = lista.get(i);
                if (o.codigoTubo instanceof String && o.codigoTubo.equals(tubo)) {
                    boolean isColeta = isEtiquetaColeta(tipoEtiqueta);
                    boolean estaConfiguradoTuboPrimario = tuboPrimario;
                    if ((isColeta && estaConfiguradoTuboPrimario) || (o.codigoSetor == setor && o.codigoMaterial == materialCodigo)) {
                        retorno = i;
                        break;
                    }
                }
            }
        }
        return retorno;
    }


    /**
     * Strips the last digitosTuboTubo characters of each label's codigoRequisicao and compares the
     * rest with req ignoring case: 0100034507 with two digits compares as 01000345. Shorter codes
     * throw.
     */
    private static int localizarSaoMarcos(int posini, String req, ArrayList<Etiqueta> lista, int tipoEtiqueta, int digitosTuboTubo) {
        int retorno = -1;
        if (posini < lista.size() && lista.size() > 0) {
            for (int i = posini; i < lista.size(); i++) {
                Etiqueta o = lista.get(i);
                String codigoRequisicao = o.codigoRequisicao.substring(0, o.codigoRequisicao.length() - digitosTuboTubo);
                if (req.equalsIgnoreCase(codigoRequisicao)) {
                    retorno = i;
                    break;
                }
            }
        }
        return retorno;
    }


    /**
     * Places an exam on the label at pos when its volume fits, else on the next matching label or
     * a new one, and returns the list.
     */
    private static ArrayList<Etiqueta> adicionaTubo(ArrayList<Etiqueta> lista, int tipoEtiqueta, int pos, String tubo, String exame, int codigoMaterial, String descricaoMaterial, String abrv, int qtde, double volume,
            double capacidade, String codigoRequisicaoTubo, String nomePaciente, String nomeSocialPaciente, Date dataNascimento, int codigoFilial, String descricaoFilial, String unidadeRecipiente, int codigoSetor,
            String descricaoSetor, String siglaSetor, Timestamp dataHora, String descricaoTubo,
            String codigoColeta, String descricaoColeta, int codigoConvenio, String razaoConvenio, String fantasiaConvenio, Timestamp dataHoraAtual,
            double peso, double altura, String idade, String jejum, String diurese,
            String tempoDiurese, boolean gestante, String descricaoMaterialColetado, boolean urgente,
            Timestamp dataHoraTriagem, String razaoSocialPaciente, String cnpjPaciente, String proprietarioPaciente,
            String sifPaciente, String descricaoProduto, String dataFabricacaoProduto, String numeroRegistroProduto,
            String temperaturaColetaProduto, String numeroLoteProduto, String dataValidadeProduto, String marcaProduto,
            String lacreProduto, String lacreContraProvaProduto, String lacreContraProvaEmpresaProduto, String documentoReferenciaProduto,
            String temperaturaRecebimentoProduto, String tipoRecebimentoProduto, int qtdeAmostrasProduto, double qtdeUnidadeProduto,
            String unidadeProduto, String embalagemProduto, Date dataEntrega,
            Date dataRecebimentoProduto,
            String localColetaProduto, Time horaRecebimentoProduto, String requisicaoPrincipalMultiguia, String requisicoesMultiguia,
            String matricula, double volumeMinimo, String codigoDestino, String descricaoDestino, String coletaExame,
            String areaProduto, String observacao, String codigoAlaHospital, String descricaoAlaHospital, String quartoHospital, String leitoHospital,
            int codigoLabExternoPadrao, String descricaoLabExternoPadrao, String adicionalLabExternoPadrao, 
            String codigoTuboComAdicionalLabExterno, boolean preparoEspecial, String codigoPaciente, int idadeRequisicao, String anoMesRequisicao,
            String nomeEstacao, String responsavelPacienteRequisicao, String cpfResponsavelPacienteRequisicao, Boolean incapacitadoPacienteRequisicao, String responsavelPaciente,
            String cpfResponsavelPaciente, Boolean incapacitadoPaciente, 
                                           String dadosClinicosRequisicao, String guiaRequisicao, String codigoUsuarioAbertura, String nomeUsuarioAbertura,
            boolean isSaoMarcos, String conservacaoExame, String diasConservacaoExame,
            String temperaturaInicialConservacaoExame, String temperaturaFinalConservacaoExame, String periodoGestacionalRequisicao, String cpfPaciente,
            String perguntasRequisicao, String caracteristicasSanitariasProdutoRequisicao, String senhaWebPaciente, String senhaWebRequisicao,
            String codigoRequisicaoWeb, boolean tuboPrimario, 
                                         boolean utilizarCapacidadeTuboPrimario, String codigosTodosExames,
            Date dataHoraRequisicao, boolean exameRecoletaSolicitada, String nomeMaePaciente) {

        Etiqueta e = lista.get(pos);
        double capacidadeTubo = 0;
        double volumeUtilizado = 0;
        double novoVolume = 0;
    
        capacidadeTubo = e.capacidadeRecipiente;
        volumeUtilizado = e.volumeUtilizadoRecipiente;

        // Non-positive volumes count as zero, so they fit whenever the capacity is zero or
        // positive.
        if (volume > 0) {
            novoVolume = volume;
        }

        // For collection labels with tuboPrimario, capacity is ignored unless
        // utilizarCapacidadeTuboPrimario is set.
        if (isEtiquetaColeta(tipoEtiqueta) && tuboPrimario && !utilizarCapacidadeTuboPrimario){
           capacidadeTubo = 0;
        }
        // Capacidade zero indica tubo sem limite; caso contrario verifica se o volume ainda cabe no tubo
        if (capacidadeTubo != 0 && (!(capacidadeTubo > 0) || !(capacidadeTubo - volumeUtilizado >= novoVolume))) {
            // With isSaoMarcos an exam that does not fit is still written onto the same label,
            // without adding its volume.
            if(isSaoMarcos){
               StringBuilder bufFinalExame = new StringBuilder(e.codigosExames);
               bufFinalExame.append(Funcoes.preencheVazio(exame, 6, Funcoes.DIREITA));

               StringBuilder bufFinalPreparoEspecial = new StringBuilder(e.exameIdentificaPreparoEspecial);
               bufFinalPreparoEspecial.append(Funcoes.preencheVazio(exame, preparoEspecial ? 5 : 6, Funcoes.DIREITA)).append(preparoEspecial ? "*" : "");
               if (!e.codigosExames.contains(Funcoes.preencheVazio(exame, 6, Funcoes.DIREITA))) {
                  e.codigosExames = bufFinalExame.toString();
                  e.exameIdentificaPreparoEspecial = bufFinalPreparoEspecial.toString();
               }                  
               e.exameParaRecoleta.add(new ExameAdicionado(exame, codigoMaterial));
               if(!e.necessitaPreparoEspecial && preparoEspecial){
                  e.necessitaPreparoEspecial = preparoEspecial;
               }
            } else { //tratamento padrao
                // The search continues after pos: capacity 10 with 7 used and volume 4 leaves 3,
                // too little, so the next label with the same tube, sector and material is tried,
                // or a new one appended.
                int auxpos = localizar(pos + 1, codigoSetor, tubo, lista, tipoEtiqueta, codigoMaterial, tuboPrimario);
                if (auxpos < 0) {
                    //Insere primeira ocorrencia desse mnemonico na etiqueta
                    Etiqueta etiqueta = new Etiqueta(tubo, Funcoes.preencheVazio(exame, 6, Funcoes.DIREITA), codigoMaterial, descricaoMaterial, abrv, qtde, volume,
                                                     capacidade, codigoRequisicaoTubo, nomePaciente,nomeSocialPaciente, dataNascimento,
                                                     codigoFilial, descricaoFilial, unidadeRecipiente, codigoSetor, descricaoSetor,
                                                     siglaSetor, dataHora, descricaoTubo,
                                                     codigoColeta, descricaoColeta, codigoConvenio,
                                                     razaoConvenio, fantasiaConvenio, dataHoraAtual, peso, altura,
                                                     idade, jejum, diurese, tempoDiurese,
                                                     gestante, descricaoMaterialColetado, urgente, dataHoraTriagem,
                                                     razaoSocialPaciente, cnpjPaciente,
                                                     proprietarioPaciente, sifPaciente,
                                                     descricaoProduto, dataFabricacaoProduto, numeroRegistroProduto,
                                                     temperaturaColetaProduto, numeroLoteProduto,
                                                     dataValidadeProduto, marcaProduto, lacreProduto,
                                                     lacreContraProvaProduto, lacreContraProvaEmpresaProduto, documentoReferenciaProduto,
                                                     temperaturaRecebimentoProduto, tipoRecebimentoProduto,
                                                     qtdeAmostrasProduto, qtdeUnidadeProduto, unidadeProduto,
                                                     embalagemProduto, dataEntrega,
                                                     dataRecebimentoProduto, horaRecebimentoProduto, localColetaProduto,
                                                     requisicaoPrincipalMultiguia, requisicoesMultiguia,
                                                     matricula, volumeMinimo, lista.size() + 1, codigoDestino, descricaoDestino, coletaExame,
                                                     areaProduto, observacao, codigoAlaHospital, descricaoAlaHospital, quartoHospital, leitoHospital, 
                                                     codigoLabExternoPadrao, descricaoLabExternoPadrao, adicionalLabExternoPadrao, 
                                                     codigoTuboComAdicionalLabExterno, preparoEspecial, codigoPaciente, idadeRequisicao, anoMesRequisicao,
                                                     nomeEstacao, responsavelPacienteRequisicao, cpfResponsavelPacienteRequisicao, incapacitadoPacienteRequisicao, responsavelPaciente,
                                                     cpfResponsavelPaciente, incapacitadoPaciente, 
                                                     dadosClinicosRequisicao, guiaRequisicao, codigoUsuarioAbertura, nomeUsuarioAbertura,
                                                     periodoGestacionalRequisicao, cpfPaciente,
                                                     perguntasRequisicao, caracteristicasSanitariasProdutoRequisicao, senhaWebPaciente, senhaWebRequisicao, 
                                                     codigoRequisicaoWeb, codigosTodosExames,
                                                     dataHoraRequisicao, exameRecoletaSolicitada, nomeMaePaciente);
                    etiqueta.setConservacaoExame(conservacaoExame);
                    etiqueta.setDiasConservacaoExame(diasConservacaoExame);
                    etiqueta.setTemperaturaInicialConservacaoExame(temperaturaInicialConservacaoExame);
                    etiqueta.setTemperaturaFinalConservacaoExame(temperaturaFinalConservacaoExame);
                    etiqueta.exameParaRecoleta.add(new ExameAdicionado(exame, codigoMaterial));
                    lista.add(etiqueta);
                } else {
                    //Existe pelo menos mais uma ocorrencia desse mnemonico na etiqueta, ou seja, outra guia ou requisicao
                    lista = adicionaTubo(lista, tipoEtiqueta, auxpos, tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde, volume,
                                         capacidade, codigoRequisicaoTubo, nomePaciente,nomeSocialPaciente, dataNascimento, codigoFilial,
                                         descricaoFilial, unidadeRecipiente, codigoSetor, descricaoSetor,
                                         siglaSetor, dataHora, descricaoTubo,
                                         codigoColeta, descricaoColeta, codigoConvenio,
                                         razaoConvenio, fantasiaConvenio, dataHoraAtual, peso, altura,
                                         idade, jejum, diurese, tempoDiurese,
                                         gestante, descricaoMaterialColetado, urgente, dataHoraTriagem,
                                         razaoSocialPaciente, cnpjPaciente,
                                         proprietarioPaciente, sifPaciente,
                                         descricaoProduto, dataFabricacaoProduto, numeroRegistroProduto,
                                         temperaturaColetaProduto, numeroLoteProduto,
                                         dataValidadeProduto, marcaProduto, lacreProduto,
                                         lacreContraProvaProduto, lacreContraProvaEmpresaProduto, documentoReferenciaProduto,
                                         temperaturaRecebimentoProduto, tipoRecebimentoProduto,
                                         qtdeAmostrasProduto, qtdeUnidadeProduto, unidadeProduto,
                                         embalagemProduto, dataEntrega, dataRecebimentoProduto,
                                         localColetaProduto, horaRecebimentoProduto, requisicaoPrincipalMultiguia,
                                         requisicoesMultiguia,
                                         matricula, volumeMinimo, codigoDestino, descricaoDestino, coletaExame,
                                         areaProduto, observacao, codigoAlaHospital, descricaoAlaHospital, quartoHospital, leitoHospital,
                                         codigoLabExternoPadrao, descricaoLabExternoPadrao, adicionalLabExternoPadrao, 
                                         codigoTuboComAdicionalLabExterno, preparoEspecial, codigoPaciente, idadeRequisicao, anoMesRequisicao,
                                         nomeEstacao, responsavelPacienteRequisicao,cpfResponsavelPacienteRequisicao, incapacitadoPacienteRequisicao, responsavelPaciente,
                                         cpfResponsavelPaciente, incapacitadoPaciente, 
                                         dadosClinicosRequisicao, guiaRequisicao, codigoUsuarioAbertura, nomeUsuarioAbertura,
                                         isSaoMarcos, conservacaoExame, diasConservacaoExame,
                                         temperaturaInicialConservacaoExame, temperaturaFinalConservacaoExame, periodoGestacionalRequisicao, cpfPaciente,
                                         perguntasRequisicao, caracteristicasSanitariasProdutoRequisicao, senhaWebPaciente, senhaWebRequisicao, 
                                         codigoRequisicaoWeb, tuboPrimario, utilizarCapacidadeTuboPrimario, codigosTodosExames,
                                         dataHoraRequisicao, exameRecoletaSolicitada, nomeMaePaciente);
                }
            }            
        } else {


            // A fitting exam adds its volume: capacity 10, used 7 and volume 3 leave the label at
            // 10.
            e.volumeUtilizadoRecipiente = volumeUtilizado + novoVolume;

            StringBuilder bufFinalExame = new StringBuilder(e.codigosExames);
            StringBuilder bufConservacao = new StringBuilder();
            // Conservation texts are joined with ' - ' only when the label already has one:
            // Refrigerado then Ambiente gives 'Refrigerado - Ambiente', while an empty value stays
            // empty.
            if(!Funcoes.textoVazio(e.getConservacaoExame())){
             bufConservacao.delete(0,bufConservacao.length());
             bufConservacao.append(e.getConservacaoExame()).append(" - ").append(conservacaoExame);
             e.setConservacaoExame(bufConservacao.toString());
            }
            if(!Funcoes.textoVazio(e.getDiasConservacaoExame())){
             bufConservacao.delete(0,bufConservacao.length());
             bufConservacao.append(e.getDiasConservacaoExame()).append(" - ").append(diasConservacaoExame);
             e.setDiasConservacaoExame(bufConservacao.toString());
            }
             if(!Funcoes.textoVazio(e.getTemperaturaInicialConservacaoExame())){
             bufConservacao.delete(0,bufConservacao.length());
             bufConservacao.append(e.getTemperaturaInicialConservacaoExame()).append(" - ").append(temperaturaInicialConservacaoExame);
             e.setTemperaturaInicialConservacaoExame(bufConservacao.toString());
            }
            if(!Funcoes.textoVazio(e.getTemperaturaFinalConservacaoExame())){
           bufConservacao.delete(0,bufConservacao.length());
            bufConservacao.append(e.getTemperaturaFinalConservacaoExame()).append(" - ").append(temperaturaFinalConservacaoExame);
             e.setTemperaturaFinalConservacaoExame(bufConservacao.toString());
            }
                        
            // Recollection is sticky: once any merged exam needs it, the label keeps true.
            e.setExameRecoletaSolicitada(!e.isExameRecoletaSolicitada() && exameRecoletaSolicitada
                                         ? exameRecoletaSolicitada : e.isExameRecoletaSolicitada());

            bufFinalExame.append(Funcoes.preencheVazio(exame, 6, Funcoes.DIREITA));

            StringBuilder bufFinalPreparoEspecial = new StringBuilder(e.exameIdentificaPreparoEspecial);
            // Exam codes are padded to 6 so they line up, and a preparation exam uses 5 plus an
            // asterisk, GLI becoming 'GLI  *'; codes already present are not appended again.
            bufFinalPreparoEspecial.append(Funcoes.preencheVazio(exame, preparoEspecial ? 5 : 6, Funcoes.DIREITA)).append(preparoEspecial ? "*" : "");
            if (!e.codigosExames.contains(Funcoes.preencheVazio(exame, 6, Funcoes.DIREITA))) {
                e.codigosExames = bufFinalExame.toString();
                e.exameIdentificaPreparoEspecial = bufFinalPreparoEspecial.toString();
            }
            // The recollection list receives every merged exam, repeats included.
            e.exameParaRecoleta.add(new ExameAdicionado(exame, codigoMaterial));
            if(!e.necessitaPreparoEspecial && preparoEspecial){
                e.necessitaPreparoEspecial = preparoEspecial;
            }            
        }
        return lista;
    }

    
    /**
     * Returns the extra tube code from the lab configuration: codigoTuboLis first, then
     * codigoEtiquetaApoio, each only when its flag is on or absent; empty when neither yields
     * text.
     */
    private static String getCodigoAdicionalTuboLabExterno(String xml){
      String retorno = "";
      if(!Funcoes.textoVazio(xml)){
        boolean isEnviarTuboConcent = false;
        boolean isEnviarTuboEvtevex = false;
        //Se nao existe a informacao, o envio eh considerado habilitado
        isEnviarTuboConcent = xml.contains("enviarTuboLis") ? StringUtil.getBoolean(xml,"enviarTuboLis") : true;
        if(isEnviarTuboConcent){
           retorno = StringUtil.getValor(xml, "codigoTuboLis");
           if(!Funcoes.textoVazio(retorno)){
              return retorno;
           }
        }
        //Se nao existe a informacao, o envio eh considerado habilitado
        isEnviarTuboEvtevex = xml.contains("enviarEtiquetaApoio") ? StringUtil.getBoolean(xml,"enviarEtiquetaApoio") : true;
        if(isEnviarTuboEvtevex){
           retorno = StringUtil.getValor(xml, "codigoEtiquetaApoio");
           if(!Funcoes.textoVazio(retorno)){
              return retorno;
           }
        }
      }
      return retorno;
    }


    /**
     * Loads the requisition's exams whose default lab uses a fixed protocol code, with patient,
     * convênio and recipient data, into a ListaExameMaterial; returns null when no row or no exam
     * qualifies.
     */
    private static ListaExameMaterial getListaExamesHPDirect(String codigoFilial,
                                                             String codigoRequisicao, String[] codigosExames,
                                                             int[] codigosMateriais, int tipoEtiqueta, boolean isAgendamento) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" select exr.exa_codigo as codigoExame ");
        buf.append("       ,exr.mco_codigo as codigoMaterial ");
        buf.append("       ,con.con_codigo as codigoConvenio ");
        buf.append("       ,con.con_fantasia as fantasiaConvenio ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,pac.pac_nomesocial as nomeSocialPaciente ");
        buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
        buf.append("       ,pac.pac_codigo as codigoPaciente ");
        buf.append("       ,pac.pac_sexo as sexoPaciente ");
        buf.append("       ,lae.lae_configuracao as xmlConfiguracao ");
        buf.append("       ,lae.lae_codigo as codigoLabExterno ");
        buf.append("       ,ele.ele_xmllabexterno as xmlExamePardini ");
        buf.append("       ,lae.lae_codigo as codigoLaboratorioExterno ");
        buf.append("       ,exa.exa_descricao as descricaoExame ");
        buf.append("       ,mco.mco_descricao as descricaoMaterial ");
        buf.append("       ,req.req_data as dataColeta ");
        buf.append("       ,req.req_hora as horaColeta ");
        buf.append("       ,req.req_dum as dumPaciente ");
        buf.append("       ,req.req_idade as idade ");
        buf.append("       ,req.req_obs as observacao");
        buf.append("       ,req.req_peso as peso ");
        buf.append("       ,req.req_altura as alturaPaciente ");
        buf.append("       ,exr.exr_datamaterial as dataMaterial");
        buf.append("       ,exr.exr_codigoapoiado as codigoApoiado ");
        buf.append("       ,exr.exr_tempodiurese as tempoDiurese ");
        buf.append("       ,exr.exr_volumediurese as volumeDiurese ");
        buf.append("       ,exr.exr_descricaomaterial as materialInformado ");
        // A stored recipient apoio code wins over exr_codigoapoiado when its trimmed text is not
        // empty.
        buf.append("       ,(CASE WHEN (trim(exrc.ere_codigoapoiado) != '') THEN cast(trim(exrc.ere_codigoapoiado) AS varchar) ELSE cast(trim(exr.exr_codigoapoiado) AS varchar) END)\tAS codigoEtiquetaArmazenada ");
        buf.append("       ,lae.lae_configuracao ilike ").append(StringUtil.textoDBEscape("%<enviarEtiquetaHpDirect>true%")).append(" as isGerarHPDirect");
        // The recipient array comes from recipcoleta when the global agruparInterface is 0 and
        // from reciptriagem otherwise, independent of tipoEtiqueta.
        if (ParametrosGerais.getAgruparInterface() == 0) {
            buf.append("    ,(select array (select rcp.rec_codigo from recipcoleta rcp where req.fil_codigo = rcp.fil_codigo ");
            buf.append("\t\t and exa.exa_codigo = rcp.exa_codigo ");
            buf.append("\t\t and emc.mco_codigo = rcp.mco_codigo))::varchar[]  as recipiente ");
        } else {
            buf.append("    ,(select array (select rcp.rec_codigo from reciptriagem rcp where req.fil_codigo = rcp.fil_codigo ");
            buf.append("\t\t and exa.exa_codigo = rcp.exa_codigo ");
            buf.append("\t\t and emc.mco_codigo = rcp.mco_codigo))::varchar[]  as recipiente ");
        }
        buf.append("   from requisicao req ");
        buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
        buf.append("\t join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
        buf.append("   join exames exa on emc.fil_codigo = exa.fil_codigo and emc.exa_codigo = exa.exa_codigo ");
        buf.append("   join materialcoleta mco on emc.fil_codigo = mco.fil_codigo and emc.mco_codigo = mco.mco_codigo ");
        buf.append("   join examematcoletalabexterno ele on emc.fil_codigo = ele.fil_codigo and emc.exa_codigo = ele.exa_codigo and emc.mco_codigo = ele.mco_codigo and ele.ele_padrao ");
        buf.append("   join labexterno lae on ele.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
        buf.append("                       and lae.lae_protocolo = ").append(StringUtil.textoDBEscape(Protocolo.HPardini.getCodigo()));
        buf.append("   left join examerequisicaorecipiente exrc on exr.fil_codigo = exrc.fil_codigo and req.req_codigo = exrc.req_codigo and exa.exa_codigo = exrc.exa_codigo and emc.mco_codigo = exrc.mco_codigo ");
        buf.append("  where exr.fil_codigo = ").append(StringUtil.textoDBEscape(codigoFilial));
        buf.append("    and exr.req_codigo = ").append(StringUtil.textoDBEscape(codigoRequisicao));
        buf.append("    and not exr.exr_excluido ");
        // Situations F, A, C, I, L and E are excluded; outside scheduling the material date must
        // also be set.
        buf.append("    and exr.exr_situacao  != '").append("F").append("'");
        buf.append("    and exr.exr_situacao  != '").append("A").append("'");
        buf.append("    and exr.exr_situacao  != '").append("C").append("'");
        buf.append("    and exr.exr_situacao  != '").append("I").append("'");
        buf.append("    and exr.exr_situacao  != '").append("L").append("'");
        buf.append("    and exr.exr_situacao  != '").append("E").append("'");
        if (!isAgendamento) {
            buf.append("    and exr.exr_datamaterial IS NOT NULL");
        }
        // Pairs filter only when both arrays are non-empty; they are read by index, so materials
        // must be at least as long as exams.
        if ((codigosExames != null) && (codigosMateriais != null) && (codigosExames.length > 0) && (codigosMateriais.length > 0)) {
            buf.append("  and (exr.exa_codigo, exr.mco_codigo) IN (");
            for (int i = 0; i < codigosExames.length; i++) {
                if (i > 0) {
                    buf.append(",");
                }
                buf.append("(").append(StringUtil.textoDBEscape(codigosExames[i]));
                buf.append(",").append(codigosMateriais[i]).append(")");
            }
            buf.append(" ) ");
        }


        Statement st = Conexao.getStatement();

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (!rs.next()) {
                return null;
            }

            String xmlConfiguracao = rs.getString("xmlConfiguracao");
            boolean isEnviarRequisicaoWebService = StringUtil.getBoolean(xmlConfiguracao, "envioAutomatico");
            // Patient and convênio header fields come from the first row only.
            ListaExameMaterial listaExameMaterial = new ListaExameMaterial<>(rs.getString("nomePaciente"),
                                                                           rs.getInt("codigoConvenio"),
                                                                           rs.getString("fantasiaConvenio"),
                                                                           rs.getInt("codigoPaciente"),
                                                                           isEnviarRequisicaoWebService,
                                                                           rs.getString("dataNascimentoPaciente"),
                                                                           rs.getDate("dataColeta"),
                                                                           rs.getString("horaColeta"),
                                                                           rs.getString("dumPaciente"),
                                                                           rs.getString("sexoPaciente"),
                                                                           rs.getString("idade"),
                                                                           rs.getString("observacao"),
                                                                           rs.getString("peso"),
                                                                           rs.getString("alturaPaciente"));
            do {
                xmlConfiguracao = rs.getString("xmlConfiguracao");
                isEnviarRequisicaoWebService = StringUtil.getBoolean(xmlConfiguracao, "envioAutomatico");

                String tagHPardini = StringUtil.getValor(xmlConfiguracao, "hpardini");
                String tagTipoImpressao = StringUtil.getValor(tagHPardini, "tipoImpressao");
                String tagModelo = StringUtil.getValor(tagHPardini, "modelo");
                String tagModeloGrafico = StringUtil.getValor(tagModelo, "modeloGrafico");
                String tagModeloDireto = StringUtil.getValor(tagModelo, "modeloTermico");
                String tagCodigoProtocolo = StringUtil.getValor(tagHPardini, "codigoProtocolo");

                isEnviarRequisicaoWebService = StringUtil.getBoolean(xmlConfiguracao, "envioAutomatico");

                // Labs with automatic sending add each exam as thermal with one copy and full
                // material details, and mark the list for web-service sending.
                if (isEnviarRequisicaoWebService) {
                    listaExameMaterial.setEnviarRequisicaoWebService(isEnviarRequisicaoWebService);
                    listaExameMaterial.add(new ExameMaterial(rs.getString("codigoExame"),
                                                             rs.getInt("codigoMaterial"),
                                                             tagModelo,
                                                             rs.getString("xmlExamePardini"),
                                                             rs.getString("descricaoExame"),
                                                             rs.getString("descricaoMaterial"),
                                                             tagCodigoProtocolo, "T",
                                                             rs.getString("codigoEtiquetaArmazenada"),
                                                             rs.getInt("codigoLaboratorioExterno"),
                                                             1,
                                                             rs.getArray("recipiente"),
                                                             rs.getTimestamp("dataMaterial"),
                                                             rs.getString("codigoApoiado"),
                                                             rs.getString("tempoDiurese"),
                                                             rs.getString("volumeDiurese"),
                                                             rs.getString("codigoLabExterno"),
                                                             rs.getString("materialInformado")
                            )
                                                  );
                } else {
                    // Otherwise an exam is added only when generation is enabled, a print type is
                    // set and a model exists; type C takes the graphic model, any other the
                    // thermal one.
                    if ((rs.getBoolean("isGerarHPDirect") == true) && !Funcoes.textoVazio(tagTipoImpressao) && (!Funcoes.textoVazio(tagModeloDireto) || (!Funcoes.textoVazio(tagModeloGrafico)))) {
                        Array recipientes = rs.getArray("recipiente");
                        int qtdeEtiquetas = 1;

                        // Copies come from the first recipient's configured quantity, defaulting
                        // to 1.
                        if ((recipientes != null) && (recipientes.getArray() != null) && (recipientes.getArray() instanceof Object[]) && (((Object[]) recipientes.getArray()).length > 0)) {
                            qtdeEtiquetas = getQtdeEtiquetas(codigoFilial, rs.getString("codigoExame"), rs.getString("codigoMaterial"), ((Object[]) recipientes.getArray())[0].toString(), tipoEtiqueta);
                        }
                        listaExameMaterial.add(new ExameMaterial(rs.getString("codigoExame"),
                                                                 rs.getInt("codigoMaterial"),
                                                                 (tagTipoImpressao.equalsIgnoreCase("C")) ? tagModeloGrafico : tagModeloDireto,
                                                                 rs.getString("xmlExamePardini"),
                                                                 rs.getString("descricaoExame"),
                                                                 rs.getString("descricaoMaterial"),
                                                                 tagCodigoProtocolo, tagTipoImpressao,
                                                                 rs.getString("codigoEtiquetaArmazenada"),
                                                                 rs.getInt("codigoLaboratorioExterno"),
                                                                 qtdeEtiquetas,
                                                                 recipientes,
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 rs.getString("codigoLabExterno"),
                                                                 rs.getString("materialInformado")
                                )
                                                      );
                    }
                }
            } while (rs.next());

            return listaExameMaterial.size() > 0 ? listaExameMaterial : null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }


    /**
     * True when enviarTuboLis reads true, else when enviarEtiquetaApoio does; an empty
     * configuration gives false.
     */
    private static boolean getEnviarEtiquetaLabExterno(String xml) {
        boolean retorno = false;
        if (!Funcoes.textoVazio(xml)) {
            retorno = StringUtil.getBoolean(xml, "enviarTuboLis");
            if (!retorno) {
                retorno = StringUtil.getBoolean(xml, "enviarEtiquetaApoio");
            }
        }
        return retorno;
    }
}
