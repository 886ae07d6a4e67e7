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

public class ImprimirEtiquetasColetaTriagem {

    public static final int TIPO_COLETA = 1;
    public static final int TIPO_TRIAGEM = 2;
    public static final int TIPO_COLETA_SELECIONADA = 3;
    public static final int TIPO_TRIAGEM_SELECIONADA = 4;
    private static String codigoConvenio;
    private static String codigoDestino;

    public static void imprimir(final String filial, final String requisicao, final boolean reimprimir,
                                final String usuario, final int tipoEtiqueta) throws Exception {
        // Passes null exam and material arrays and marks the run as automatic printing; the next
        // overload adds mostrarMensagem = true.
        imprimir(filial, requisicao, null, null, reimprimir, usuario, tipoEtiqueta, true);
    }

    public static boolean imprimir(final String filial, final String requisicao, final String usuario,
                                   final int tipoEtiqueta) throws Exception {
        // Always reprints, shows messages and marks the run as not automatic. Returns whether
        // printing happened.
        return imprimir(filial, requisicao, null, null, true, usuario, tipoEtiqueta, true, false);
    }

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
        // Same as the full version, with isEnviarEtiquetaComoApoio fixed to false.
        return geraModeloDados(isColetaWeb, filial, requisicao, exames, materiais, reimprimir, campos, situacaoAdicional,
                stEtiquetas, stExamesRecoleta, stAuxiliar, usuario, tipoEtiqueta, atualizarCodigoApoiado,
                listaExamesHPDirectNaoImprimir, listExames, false,
                agruparGuiasInterface, parametroImprimirEtqTriagemSemMaterial, parametroImprimirEtqColetaSemMaterial,
                parametroImprimirEtqColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde, tipoExportacaoInterface,
                agruparInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
                utilizarCapacidadeTuboPrimario, isImpressaoAutomatica);
    }

    /**
     * Builds the grid model with one row per label and columns in the order and names of campos.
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
		
		listaEtiquetas = criaEtiqueta(isColetaWeb, filial, requisicao, exames, materiais, reimprimir, situacaoAdicional, stEtiquetas,
				stExamesRecoleta, stAuxiliar, usuario, tipoEtiqueta,
            atualizarCodigoApoiado, listaExamesHPDirectNaoImprimir, listExames, isEnviarEtiquetaComoApoio,
            "", agruparGuiasInterface,
            parametroImprimirEtqTriagemSemMaterial, parametroImprimirEtqColetaSemMaterial,
            parametroImprimirEtqColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde,
            tipoExportacaoInterface, agruparInterface, digitosTuboFilial, digitosTuboRequisicao,
            digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, isImpressaoAutomatica);
		
		ModeloGridTable modeloDados = new ModeloGridTable(campos);

        // With no labels, the model keeps only its columns and no rows.
        if (listaEtiquetas != null && !listaEtiquetas.isEmpty()) {
            int ultimaPosicao = 0;
            int linha = 0;
            
            Map<String, Object> respostasRequisicao;
            
            for (int i = 0; i < listaEtiquetas.size(); i++) {
                // Columns are filled left to right. Every branch but the answers branch advances
                // ultimaPosicao by exactly one, so the cell order follows campos.
                ultimaPosicao = 0;
                Etiqueta c = listaEtiquetas.get(i);
                modeloDados.addLine(new Object[campos.length]);
                // Index of the row just appended.
                linha = modeloDados.getRowCount() - 1;
                
                // Reset per label so one label's question answers never fill another label's row.
                respostasRequisicao  = null;
                
                for (int j = 0; j < campos.length; j++) {
                	// This is the total number of labels in the list, repeated on every row. For
                	// example, 3 labels put 3 in this column of all three rows.
                	if (campos[j].equalsIgnoreCase("quantidadeEtiquetas")) {
                		modeloDados.setValueAt(listaEtiquetas.size(), linha, ultimaPosicao++);
                	
                	} else if (campos[j].equalsIgnoreCase("tipoRecebimentoProdutoRequisicao")) {
                		modeloDados.setValueAt(Tipos.tipoRecebimentoProduto(c.tipoRecebimentoProdutoRequisicao), linha, ultimaPosicao++);
                	
                    } else if (campos[j].equalsIgnoreCase("exameParaRecoleta")) {
                    	// True when any exam of this label is in situation 'R'.
                    	modeloDados.setValueAt(getExamesParaRecoleta(stExamesRecoleta, filial, 
                    			requisicao, c.exameParaRecoleta), linha, ultimaPosicao++);
                    } else if (campos[j].equalsIgnoreCase("dadosClinicosRequisicao")) {
                    	// Double quotes are removed from the clinical data before trimming.
                    	String dadosClinicos = StringUtil.removeCaractere(c.dadosClinicosRequisicao, '\"');
                    	modeloDados.setValueAt(dadosClinicos.trim(), linha, ultimaPosicao++);
                    } else if (campos[j].equalsIgnoreCase("guiaRequisicao")) {
                    	// A null guide is shown as an empty string.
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
                    	
                    	// Answers are parsed only here, so an answer column is filled only when it
                    	// comes after the perguntasRequisicao column in campos. Before that,
                    	// respostasRequisicao is still null for this label. This branch runs only
                    	// when the questions text is non-null and not empty per
                    	// Funcoes.textoVazio.
                    	respostasRequisicao = Resultado.getCamposResultado(c.perguntasRequisicao);
                    			
                    	modeloDados.setValueAt(c.caracteristicasSanitariasProdutoRequisicao, linha, ultimaPosicao++);
                    } else if (respostasRequisicao != null && !respostasRequisicao.isEmpty()
                    		&& respostasRequisicao.containsKey(campos[j].toLowerCase())){
                    	
                    	// Fills every column named after an answer to the requisition questions
                    	int line = linha;
                    	// Every known answer is written by column name, not at ultimaPosicao. Keys
                    	// with no matching column (index -1) are skipped. The same answers are
                    	// rewritten each time another answer column is reached.
                    	respostasRequisicao.entrySet().forEach(k -> {
                    		int pos = ArraysUtil.indice(campos, k.getKey());
                    		if (pos > -1) {
                    			modeloDados.setValueAt(k.getValue(), line, pos);
                    		}
                    	});
                    } else {
                        // Any other column is resolved by its name on the label.
                        modeloDados.setValueAt(c.getValue(campos[j]), linha, ultimaPosicao++);
                    }
                }
            }
        }

        return modeloDados;
    }

    /**
     * Returns true when at least one of the given exam/material pairs of this branch and
     * requisition is in situation 'R'. A null or empty list returns false without querying.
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
        // Adds one OR'd exam/material pair per entry. For example, 2 entries give "(exa_codigo = ?
        // and mco_codigo = ?) or (exa_codigo = ? and mco_codigo = ?)". Placeholders must be bound
        // in this same order below.
        for (int i = 0; i < exames.size(); i++) {
            buf.append("(").append("exa_codigo = ? ");
            buf.append(" and ").append("mco_codigo = ?").append(")");
            if (exames.size() > 1 && i < exames.size() - 1) {
                buf.append(" or ");
            }
        }
        buf.append(") and ers_situacao = '").append("R").append("'");

        // Prepared on the connection behind the given statement and closed by try-with-resources.
        // The statement itself stays open for the caller.
        try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
            int indice = 1;
            ps.setString(indice++, filial);
            ps.setString(indice++, requisicao);
            for (int i = 0; i < exames.size(); i++) {
                ps.setString(indice++, exames.get(i).codigoExame);
                ps.setObject(indice++, exames.get(i).codigoMaterial);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // A count of zero, or no row at all, yields false.
                return rs.next() && rs.getInt(1) > 0;
            }
        }
	}

    public static void imprimir(final String filial, final String requisicao, final String[] exames, final int[] materiais,
                                final boolean reimprimir, final String usuario, final int tipoEtiqueta,
                                final boolean isImpressaoAutomatica) throws Exception {
        imprimir(filial, requisicao, exames, materiais, reimprimir, usuario, tipoEtiqueta, true, isImpressaoAutomatica);
    }

	public static boolean imprimir(final String filial, final String codigoRequisicao, final String[] exames,
								   final int[] materiais, final boolean reimprimir, final String usuario,
								   final int tipoEtiqueta, final boolean mostrarMensagem, final boolean isImpressaoAutomatica)
				throws Exception {
    	// Fixes impressaoAutomaticaColetaSelecionada to true and isAgendamento to false.
    	return imprimir(filial, codigoRequisicao, exames, materiais, reimprimir, usuario, tipoEtiqueta,
				mostrarMensagem, true, false, isImpressaoAutomatica);
	}

	public static boolean imprimir(final String filial, final String codigoRequisicao, final String[] exames,
								   final int[] materiais, final boolean reimprimir, final String usuario,
								   final int tipoEtiqueta, final boolean mostrarMensagem,
								   final boolean impressaoAutomaticaColetaSelecionada, final boolean isAgendamento,
								   final boolean isImpressaoAutomatica)
				throws Exception {
    	// From this overload on, naoEnviaParaImpressora is always passed as true.
    	return imprimir(filial, codigoRequisicao, exames, materiais, reimprimir, usuario, tipoEtiqueta,
				mostrarMensagem, true, impressaoAutomaticaColetaSelecionada,  isAgendamento, isImpressaoAutomatica);
	}

	public static boolean imprimir(final String filial, final String codigoRequisicao, final String[] exames,
								   final int[] materiais, final boolean reimprimir, final String usuario,
								   final int tipoEtiqueta, final boolean mostrarMensagem, final boolean naoEnviaParaImpressora,
								   final boolean impressaoAutomaticaColetaSelecionada, final boolean isAgendamento,
								   final boolean isImpressaoAutomatica)
				throws Exception {

		// Printer names per external lab come from local parameters. The IndLab printer is always
		// set to an empty string.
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

		final Statement st = Conexao.getStatement();
		final Statement st2 = Conexao.getStatement();
		final Statement st3 = Conexao.getStatement();
		final Statement st4 = Conexao.getStatement();
		final Statement stEstorno = Conexao.getStatement();

		ImprimirEtiquetasColetaTriagem etiqueta = new ImprimirEtiquetasColetaTriagem();
		// Gathers every local and general parameter and hands the work to the instance method. A
		// null cabecalhoEtiqueta is passed as an empty string.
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
					// Wraps Conexao.arquivaSQL so a failure is reported as false instead of
					// thrown.
					try {
						Conexao.arquivaSQL();
						return true;
					} catch (final Exception e) {
						return false;
					}
				},
				() -> {
					// Wraps Conexao.anulaSQL so a failure is reported as false instead of thrown.
					try {
						Conexao.anulaSQL();
						return true;
					} catch (final Exception e) {
						return false;
					}
				}, new HashMap<>(), ParametrosGerais.getCasasPrecoExame(),
                ParametrosGerais.getArredondamentoPrecoExame(), stEstorno,
                false, isImpressaoAutomatica);


		// Closed only after the print call has returned.
		Conexao.fecharStatement(st, st2, st3, st4);

		// The caller only learns whether anything was printed.
		return retorno.isImprimiu();
	}

}
