/*
 * A report screen for the history of contacts with patients. The constructor registers lookup,
 * date and combo filters on the inherited form and subscribes itself as the print listener. When
 * print is pressed, the code checks both dates, copies every selection into one shared service
 * object, runs the query, loads the rows into a grid model and opens a preview. The preview header
 * is built afterwards from the values stored in that service, so the service must be filled before
 * the header map is built. Each exit path re-enables the print button, and closing the preview
 * does so as well.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.service.relatorio.recepcao.RelatorioRegistroContatoPacienteService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RelatorioRegistroContatoPaciente extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Keys that name each filter on the inherited form; the header map sent to the report reuses
	 * the same strings as its keys.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CIDADE = "filtroCidade";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_DESTINO = "filtroDestino";
	private final String FILTRO_MEDICO = "filtroMedico";
	private final String FILTRO_COLETA = "filtroColeta";
	private final String FILTRO_PACIENTE = "filtroPaciente";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_ESTADO = "filtroEstado";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	public static final String TITULO_TELA = "Relatório de Registro de Contato com Pacientes";
	public static final String DESCRICAO_TELA = "Apresenta o histórico de contatos realizados com o Paciente no Período indicado";
	public static final String ICONE_TELA = "relatorios/rel_registro_contato_com_pacientes.jpg";

	private static final String[] situacao = new String[] { "Todas", Tipos.tipoSituacaoExame(""), Tipos.tipoSituacaoExame("T"), Tipos.tipoSituacaoExame("F"), Tipos.tipoSituacaoExame("R"), Tipos.tipoSituacaoExame("L"), Tipos.tipoSituacaoExame("C"), 
															Tipos.tipoSituacaoExame("O"), Tipos.tipoSituacaoExame("I"), Tipos.tipoSituacaoExame("E"), Tipos.tipoSituacaoExame("A"), Tipos.tipoSituacaoExame("P"), Tipos.tipoSituacaoExame("N") }; 

	/**
	 * One service instance lives for the whole screen, so the filter values set on one print stay
	 * in it until the next print overwrites them.
	 */
	private RelatorioRegistroContatoPacienteService service = new RelatorioRegistroContatoPacienteService();

	public RelatorioRegistroContatoPaciente() {
		montaBarraDescricao(TITULO_TELA, DESCRICAO_TELA, ICONE_TELA);
		adicionaRelatorioListener(this);

		setModuloConfigurar(RelatorioRegistroContatoPaciente.getModuloConfigurar());
		setModuloAcesso(RelatorioRegistroContatoPaciente.getModuloAcesso());
		
		setCamposConfigurador(RelatorioRegistroContatoPacienteService.getCampos());

		int[] larguras = {70, 0};
		String[] identificadores = {"Código", "Descrição"};
		String[] campos = {"fil_codigo", "fil_descricao"};
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, campos, identificadores, larguras);
		// Each lookup from here on is restricted by the default branch code, joined straight into
		// the condition text.
		adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"cid_codigo", "cid_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio ", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_razao"}, new String[]{"Código", "Razão Social"}, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Número", "UF", "Nome"}, new int[]{30, 70, 30, 0}, false, new int[]{0,1,2});
		adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		// Selected patient rows keep the column order of the fields array, so index 1 holds
		// pac_nome, which the header reads later.
		adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"}, new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0}, false, new int[]{70, 0});
		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
		
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
		// Both combos start on their first option, and their lists come from the service.
		adicionaFiltroCombo(FILTRO_ESTADO, "Estado:", service.getEstados(), 0);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", service.getOrdem(), 0);
	}

	/**
	 * The access and configuration module codes are parsed from fixed digit strings.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0826000102");
	}

	public static long getModuloConfigurar() {
		return Long.parseLong("0826000103");
	}

	/**
	 * Both date filters must be non-empty. If either is blank, the user is warned and printing
	 * stops.
	 */
	private boolean validaCampos() {
		if (getFiltroData(FILTRO_DATA_INICIAL).isEmpty() || getFiltroData(FILTRO_DATA_FINAL).isEmpty()) {
			Funcoes.mensagem(this, "Os campos \"Data Inicial\" e \"Data Final\" devem ser informados!", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}

	/**
	 * Turns the filters stored in the service into readable text for the report header. Each
	 * lookup selection becomes a comma-separated list, so ["1","3"] gives "1, 3", while a single
	 * value gives no comma.
	 */
	private Map<String, Object> montaDadosCabecalho() {
		
		Map<String, Object> varFiltro = new HashMap<String, Object>();
		StringBuilder buf = new StringBuilder();
		
		// When no branch was selected, the header still shows the default branch; the other
		// lookups simply leave their key out of the map.
		if(service.getFiltroFilial() != null){
			for (int i = 0; i < service.getFiltroFilial().length; i++) {
				buf.append(service.getFiltroFilial()[i]);
				if (i < service.getFiltroFilial().length - 1) {
					buf.append(", ");
				}
			}
	        varFiltro.put(FILTRO_FILIAL, buf.toString());
		}else{
			varFiltro.put(FILTRO_FILIAL, Variaveis.filialPadrao);
		}
		// The one buffer is cleared after each section so values do not spill into the next key.
		buf.delete(0, buf.length());
		
		if(service.getFiltroCidade() != null){
			for (int i = 0; i < service.getFiltroCidade().length; i++) {
				buf.append(service.getFiltroCidade()[i]);
				if (i < service.getFiltroCidade().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_CIDADE, buf.toString());
		}
		buf.delete(0, buf.length());
		
		if(service.getFiltroConvenio() != null){
			for (int i = 0; i < service.getFiltroConvenio().length; i++) {
				buf.append(service.getFiltroConvenio()[i]);
				if (i < service.getFiltroConvenio().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_CONVENIO, buf.toString());
		}
		buf.delete(0, buf.length());
		
		if(service.getFiltroDestino() != null){
			for (int i = 0; i < service.getFiltroDestino().length; i++) {
				buf.append(service.getFiltroDestino()[i]);
				if (i < service.getFiltroDestino().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_DESTINO, buf.toString());
		}
		buf.delete(0, buf.length());
		
		if(service.getFiltroMedico() != null){
			for (int i = 0; i < service.getFiltroMedico().length; i++) {
				// Advanced doctor rows are Object arrays, and index 3 is med_nome in the lookup's
				// fields order, so the header lists names rather than numbers.
				buf.append(((Object[]) service.getFiltroMedico()[i])[3]);
				if (i < service.getFiltroMedico().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_MEDICO, buf.toString());
		}
		buf.delete(0, buf.length());
		
		if(service.getFiltroColeta() != null){
			for (int i = 0; i < service.getFiltroColeta().length; i++) {
				buf.append(service.getFiltroColeta()[i]);
				if (i < service.getFiltroColeta().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_COLETA, buf.toString());
		}
		buf.delete(0, buf.length());
		
		if(service.getFiltroPaciente() != null){
			for (int i = 0; i < service.getFiltroPaciente().length; i++) {
				buf.append(((Object[]) service.getFiltroPaciente()[i])[1]);
				if (i < service.getFiltroPaciente().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_PACIENTE, buf.toString());
		}
		buf.delete(0, buf.length());
		
		if(service.getFiltroSetor() != null){
			for (int i = 0; i < service.getFiltroSetor().length; i++) {
				buf.append(service.getFiltroSetor()[i]);
				if (i < service.getFiltroSetor().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_SETOR, buf.toString());
		}
		buf.delete(0, buf.length());

		// These checks look at the service values, but the text written into the map is read again
		// from the form widgets.
		if(service.getFiltroDataInicial() != null){
			varFiltro.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
		}
		
		if(service.getFiltroDataFinal() != null){
			varFiltro.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
		}

		if(service.getFiltroEstado() != null){
			varFiltro.put(FILTRO_ESTADO, getFiltroCombo(FILTRO_ESTADO));
		}
		
		return varFiltro;
	}

	/**
	 * Runs the report when print is pressed. Every branch that does not open a preview re-enables
	 * the print button, and the preview's close action does it otherwise.
	 */
	@Override
	public void imprimirPressionado() {
		if (validaCampos()) {
			// The grid uses the same field list the service exposes for the configurator, so each
			// row array must match that column layout.
			ModeloGridTable modelo = new ModeloGridTable(RelatorioRegistroContatoPacienteService.getCampos());
			// Simple lookups pass column 0 of each selected row, the code, while the advanced ones
			// pass whole rows.
			service.setFiltroFilial(this.getSelecionadosFiltro(FILTRO_FILIAL, 0));
			service.setFiltroCidade(this.getSelecionadosFiltro(FILTRO_CIDADE, 0));
			service.setFiltroConvenio(this.getSelecionadosFiltro(FILTRO_CONVENIO, 0));
			service.setFiltroDestino(this.getSelecionadosFiltro(FILTRO_DESTINO, 0));
			service.setFiltroMedico(getSelecionadosFiltroAvancado(FILTRO_MEDICO));
			service.setFiltroColeta(getSelecionadosFiltro(FILTRO_COLETA, 0));
			service.setFiltroPaciente(getSelecionadosFiltroAvancado(FILTRO_PACIENTE));
			service.setFiltroSetor(getSelecionadosFiltro(FILTRO_SETOR, 0));
			service.setFiltroDataInicial(getFiltroData(FILTRO_DATA_INICIAL));
			service.setFiltroDataFinal(getFiltroData(FILTRO_DATA_FINAL));
			// The combo selections are passed as text, so the service receives the shown option
			// string.
			service.setFiltroEstado(getFiltroCombo(FILTRO_ESTADO).toString());
			service.setOrdemRelatorio(getFiltroCombo(FILTRO_ORDEM).toString());
			
			try {
				// An SQLException from the query is caught below and reported; the grid gets no
				// rows in that case.
				List<Object> listaDados = service.geraRelatorio();
				if (!listaDados.isEmpty()) {
					for (Iterator<Object> it = listaDados.iterator(); it.hasNext();) {
						// Each result element is expected to be an Object array in the grid's
						// column order; any other type fails this cast.
						modelo.addLine((Object[]) it.next());
					}

					// Without a configured report template, no preview opens and only the button
					// is restored.
					if (!Funcoes.textoVazio(service.getModeloRelatorio())) {
						// The printer name comes from the local parameter impressoraRelatorio, and
						// the preview is shown inside the central panel at half zoom.
						final Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
						gerador.setPai(panelCentro);
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(0.5f);
						// When the preview closes, the panel is emptied and repainted, and
						// printing is enabled again.
						gerador.setAcaoFechar(new Runnable() {
							@Override
							public void run() {
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoImprimir(true);
							}
						});

						// The header map is built only after the service is filled above, since it
						// reads those stored filters.
						Map<String, Object> varFiltro = montaDadosCabecalho();
						gerador.executar(service.getModeloRelatorio(), modelo, varFiltro);
						// Revalidates the panel so the preview added to it is laid out.
						panelCentro.revalidate();

					} else {
						habilitaBotaoImprimir(true);
					}
				} else {
					// An empty result shows a warning instead of an empty preview.
					Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoImprimir(true);
				}
			} catch (SQLException e) {
				// The driver message is appended straight after the text with no separator.
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do relatório." + e.getMessage(), e.getStackTrace());
				habilitaBotaoImprimir(true);
			}
		} else {
			habilitaBotaoImprimir(true);
		}
	}
}
