/*
 * Builds a report screen that lists requisitions whose guide was checked. The constructor
 * registers lookup filters, an advanced patient filter, a date range and an order combo. It then
 * hands the module codes and the service's field list to the base form. When print is pressed, the
 * user's choices are copied into the shared service, which checks the layout, runs the query and
 * fills its grid model. A Gerador then renders a preview inside panelCentro, with the choices
 * passed as report variables; the print button is re-enabled on each early exit, on error, or when
 * the preview closes.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento.relatoriorequisicoesconferidas;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RelatorioRequisicoesConferidas extends FrmRelPadrao implements ImprimirRelatorioListener {
	private static final String RELATORIO_ICONE = "relatorios/rel_requisicoes_com_guia_conferida.jpg";
	
	private static final String RELATORIO_DESCRITIVO = "Listagem de requisições com guia conferida";
	private static final String RELATORIO_TITULO = "Relatório de requisições com guia conferida";
	private static final String FILTRO_FILIAL = "filtroFilial";
	private static final String FILTRO_CONVENIO = "filtroConvenio";
	private static final String FILTRO_SITUACAO = "filtroSituacao";
	private static final String FILTRO_DESTINO = "filtroDestino";
	private static final String FILTRO_COLETA = "filtroColeta";
	private static final String FILTRO_SETOR = "filtroSetor";
	private static final String FILTRO_PACIENTE = "filtroPaciente";
	private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private static final String FILTRO_ORDEM = "filtroOrdem";
	
	/**
	 * Combo texts in index order; getFiltroComboIndice hands the service 0, 1 or 2, and the
	 * constructor preselects index 0, "Cód. Exame".
	 */
	private final String[] ordem = { "Cód. Exame", "Convênio", "Paciente" };
	
	/**
	 * Parsed as a decimal number, so the leading zero is dropped. This code serves both as the
	 * access module and as the key for the layout lookup when printing.
	 */
	private static final long MODULO_ACESSO_CODIGO = Long.parseLong("0870102700");
	private static final long MODULO_CONFIGURAR_CODIGO = Long.parseLong("0870101701");
	
	/**
	 * One service per form keeps the selections between prints; each print overwrites all ten of
	 * them before querying.
	 */
	private final RelatorioRequisicoesConferidasService service = new RelatorioRequisicoesConferidasService();
	
	public RelatorioRequisicoesConferidas() {
		montaBarraDescricao(RELATORIO_TITULO, RELATORIO_DESCRITIVO, RELATORIO_ICONE);
		// Registers this form as the listener, so the base form's print action reaches
		// imprimirPressionado.
		adicionaRelatorioListener(this);
		
		adicionarFiltros();
		adicionarFiltrosAvancados();
		adicionarFiltrosPorData();
		
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		// The configurator is offered the same field names that become the columns of the
		// service's grid model.
		setCamposConfigurador(service.getCampos());
	}
	
	private void adicionarFiltros() {
		// Only the branch lookup has an empty condition. The others restrict rows to
		// Variaveis.filialPadrao, read once when the form is built, so a later change of default
		// branch is not reflected in an open form.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] { "fil_codigo",
		        "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
		        new String[] { "con_codigo", "con_fantasia" }, new String[] { "Código", "Fantasia" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_SITUACAO, "Situação", "situacao", "fil_codigo = " + Variaveis.filialPadrao, 1,
		        new String[] { "sit_codigo", "sit_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1,
		        new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
		        new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] {
		        "set_codigo", "set_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
	}
	
	private void adicionarFiltrosAvancados() {
		// The patient lookup shows code, name and social name. Index 0 (pac_codigo) is what gets
		// read back when printing.
		adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,
		        new String[] { "pac_codigo", "pac_nome", "pac_nomesocial" },
		        new String[] { "Código", "Nome", "Nome Social" }, new int[] { 70, 0, 0 }, false, new int[] { 70, 0 });
	}
	
	private void adicionarFiltrosPorData() {
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
	}
	
	@Override
	public void imprimirPressionado() {
		try {
			// Must run first: modeloPreenchido forwards the service's fields to the DAO, so stale
			// selections would otherwise be queried.
			definirFiltrosSelecionadosPeloUsuario();
			
			// Checked before any data query, so nothing is fetched when no layout is set for this
			// module. gerarRelatorio looks the layout up again.
			if (Funcoes.textoVazio(service.getLayoutRelatorio(MODULO_ACESSO_CODIGO))) {
				Funcoes.mensagem(null, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
			// Runs the query and rebuilds the model; false means zero rows matched the filters.
			if (!service.modeloPreenchido()) {
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
			
			// Both early returns above happen before the wait cursor is set, so skipping the reset
			// at the end is harmless for them.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			gerarRelatorio();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		// Reached after a successful render or a caught exception.
		setCursor(Cursor.getDefaultCursor());
	}
	
	private void definirFiltrosSelecionadosPeloUsuario() {
		// Column 0 of every lookup is its code column (fil_codigo, con_codigo, ...), so codes, not
		// descriptions, reach the query.
		service.setFiliaisSelecionadas(getSelecionadosFiltro(FILTRO_FILIAL, 0));
		service.setConveniosSelecionados(getSelecionadosFiltro(FILTRO_CONVENIO, 0));
		service.setSituacoesSelecionadas(getSelecionadosFiltro(FILTRO_SITUACAO, 0));
		service.setDestinosSelecionados(getSelecionadosFiltro(FILTRO_DESTINO, 0));
		service.setColetasSelecionadas(getSelecionadosFiltro(FILTRO_COLETA, 0));
		service.setSetoresSelecionados(getSelecionadosFiltro(FILTRO_SETOR, 0));
		service.setPacientesSelecionados(getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0));
		service.setDataInicialInformada(getFiltroData(FILTRO_DATA_INICIAL));
		service.setDataFinalInformada(getFiltroData(FILTRO_DATA_FINAL));
		service.setOrdemSelecionada(getFiltroComboIndice(FILTRO_ORDEM));
	}
	
	private void gerarRelatorio() throws SQLException {
		// The printer comes from the local parameter "impressoraRelatorio". Output is previewed at
		// 50% zoom embedded in panelCentro rather than printed directly.
		Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
		gerador.setPai(panelCentro);
		gerador.setPreVisualizar(true);
		gerador.setZoomPreVisualizar((float) 0.5);
		// After a successful render this close action is the only place the print button is
		// re-enabled, so removing it would leave printing disabled.
		gerador.setAcaoFechar(new Runnable() {
			@Override
			public void run() {
				panelCentro.removeAll();
				panelCentro.repaint();
				habilitaBotaoImprimir(true);
			}
		});
		gerador.executar(service.getLayoutRelatorio(MODULO_ACESSO_CODIGO), service.getModelo(),
		        adicionarVariaveisAoRelatorio());
		// Forces the panel to lay out the preview that Gerador added.
		panelCentro.revalidate();
	}
	
	/**
	 * Variable keys reuse the filter constant names. Code lists are joined into strings, dates go
	 * through as the raw text entered, and the order is passed as its combo text, not its index.
	 */
	private Map<String, Object> adicionarVariaveisAoRelatorio() {
		Map<String, Object> variaveis = new HashMap<String, Object>();
		
		variaveis.put(FILTRO_FILIAL, getValoresSelecionados(service.getFiliaisSelecionadas()));
		variaveis.put(FILTRO_CONVENIO, getValoresSelecionados(service.getConveniosSelecionados()));
		variaveis.put(FILTRO_SITUACAO, getValoresSelecionados(service.getSituacoesSelecionadas()));
		variaveis.put(FILTRO_DESTINO, getValoresSelecionados(service.getDestinosSelecionados()));
		variaveis.put(FILTRO_COLETA, getValoresSelecionados(service.getColetasSelecionadas()));
		variaveis.put(FILTRO_SETOR, getValoresSelecionados(service.getSetoresSelecionados()));
		variaveis.put(FILTRO_PACIENTE, getValoresSelecionados(service.getPacientesSelecionados()));
		variaveis.put(FILTRO_DATA_FINAL, service.getDataFinalInformada());
		variaveis.put(FILTRO_DATA_INICIAL, service.getDataInicialInformada());
		variaveis.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
		
		return variaveis;
	}
	
	/**
	 * Joins codes with commas and no spaces, e.g. {"1","3","7"} gives "1,3,7". A null or empty
	 * array gives "", which the report receives when nothing was chosen in that filter.
	 */
	private String getValoresSelecionados(String[] selecionados) {
		StringBuilder sb = new StringBuilder();
		
		if (selecionados != null && selecionados.length > 0) {
			for (int i = 0; i < selecionados.length; i++) {
				sb.append(selecionados[i]);
				if (i < selecionados.length - 1) {
					sb.append(",");
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Static so the codes can be read without building the form.
	 */
	public static long getModuloAcesso() {
		return MODULO_ACESSO_CODIGO;
	}
	
	public static long getModuloConfigurar() {
		return MODULO_CONFIGURAR_CODIGO;
	}
	
}
