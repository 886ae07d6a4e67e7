/*
 * Builds a report screen that collects filter selections, runs the service's query, and shows the
 * result as a print preview. The constructor registers the filter fields and the print listener.
 * When printing, imprimirPressionado validates both dates, copies every filter into the shared
 * service, and turns each returned VO's patient data into a grid row ordered by
 * service.getCampos(). montaDadosCabecalho then reads those same filters back from the service to
 * build the header map passed to Gerador with the grid. The report title is stored by getTitulo
 * during construction and reused on each print.
 */
package evtevex.laboratorio.relatorios.recepcao.relatorioPacienteExameRealizado;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class RelatorioPacienteExameRealizado extends FrmRelPadrao implements ImprimirRelatorioListener {
	
	private final String[] estados = ArraysUtil.concatenar(new String[] { "Todos" }, ConstantesGerais.ESTADOS);
	
	//Cada String é um campo do formulário de filtro
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CIDADE = "filtroCidade";
	private final String FILTRO_ESTADO = "filtroEstado";
	private final String FILTRO_BAIRRO = "filtroBairro";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_DESTINO = "filtroDestino";
	private final String FILTRO_MEDICO = "filtroMedico";
	/**
	 * These keys are also the keys of the header map built in montaDadosCabecalho, so renaming one
	 * changes what the report receives.
	 */
	private final String FILTRO_DATA_INICIAL = "filtroDataCadastroInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataCadastroFinal";
	private final String FILTRO_SEXO = "filtroSexo";
	private final String FILTRO_DIABETICO = "filtroDiabetico";
	private final String FILTRO_COLETA = "filtroColeta";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	
	/**
	 * Filled only as a side effect of getTitulo in the constructor. It stays empty when the filial
	 * type is not C, A or V, and that empty title is then passed to gerarRelatorio.
	 */
	private String tituloRelatorio = "";
	
	private RelatorioPacienteExameRealizadoService service;

	/**
	 * The service is created first because the combo options and the configurator fields below
	 * come from it. montaBarraDescricao(getTitulo(), ...) is what sets tituloRelatorio.
	 */
	public RelatorioPacienteExameRealizado() {
		
		service = new RelatorioPacienteExameRealizadoService();

		setName("RelatorioPacienteExameRealizado");
		montaBarraDescricao(getTitulo(), getDescricao(), getImagem());
		adicionaRelatorioListener(this);
		
		// Only the Filial lookup has no restriction. The other lookups are limited to
		// Variaveis.filialPadrao as it stands when the screen is built.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] { "fil_codigo", "fil_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "cid_codigo", "cid_nome" }, new String[] { "Código", "Nome" }, new int[] { 70, 0 });
		
		adicionaItemFiltro(FILTRO_BAIRRO, "Bairro", "bairro", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "bai_codigo", "bai_descricao" }, new String[] { "Código", "Nome" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio ", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "con_codigo", "con_razao" }, new String[] { "Código", "Razão Social" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_EXAME, "Exame ", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "exa_codigo", "exa_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "des_codigo", "des_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		
		// The four medico columns are later read by index in imprimirPressionado: 0 is the
		// council, 1 the number and 2 the UF.
		adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[] { "med_conselho", "med_crm", "med_uf", "med_nome" }, new String[] { "Conselho", "Número", "UF", "Nome" }, new int[] { 30, 70, 30, 0 }, false, new int[] { 0, 1, 2 });

		adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");
		
		adicionaFiltroCombo(FILTRO_ESTADO, "Estado:", estados, 0);
		// Sexo and Diabético start on option index 2 of the lists returned by the service, while
		// Ordem starts on index 0.
		adicionaFiltroCombo(FILTRO_SEXO, "Sexo:", service.getSexo(), 2);
		adicionaFiltroCombo(FILTRO_DIABETICO, "Diabético:", service.getDiabetico(), 2);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", service.getOrdem(), 0); 

		setModuloAcesso(getModuloAcesso());
		setCamposConfigurador(service.getCampos());
		
	}
	
	/**
	 * Each check runs independently and is case-insensitive, so "c" also matches. Any other type
	 * returns an empty path.
	 */
	private String getImagem() {
		String descricao = "";

		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
			descricao = "relatorios/rel_ultimo_paciente.jpg";
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
			descricao = "relatorios/rel_ultimo_empresa.jpg";
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
			descricao = "relatorios/rel_ultimo_animal.jpg";

		return descricao;
	}
	private String getDescricao() {
		String descricao = "";

		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C"))
			descricao = "Último Atendimento por Paciente";
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))
			descricao = "Último Atendimento por Empresa";
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))
			descricao = "Último Atendimento por Animal";

		return descricao;
	}
	/**
	 * Besides returning the title, this stores it in tituloRelatorio. It therefore has to run
	 * before any print.
	 */
	private String getTitulo() {
		String titulo = "";

		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
			titulo = "Último Atendimento por Paciente";
			tituloRelatorio = titulo;
		}
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
			titulo = "Último Atendimento por Empresa";
			tituloRelatorio = titulo;
		} 
		if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) { 
			titulo = "Último Atendimento por Animal";
			tituloRelatorio = titulo;
		} 

		return titulo;
	}

	/**
	 * The string keeps its leading zero, but the parsed long drops it, giving 825000100.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0825000100");
	}

	@Override
	public void imprimirPressionado() {
		// On failure, isDataValida has already shown a message and re-enabled the print button, so
		// there is nothing else to do here.
		if (isDataValida()) {

			//Campos a serem acessados no vo.
			ModeloGridTable modelo = new ModeloGridTable(service.getCampos());

			// Every filter is pushed into the service before the query. montaDadosCabecalho reads
			// these values back, so it depends on this step having run first.
			service.setFiltroFiliais(getSelecionadosFiltro(FILTRO_FILIAL, 0));
			service.setFiltroCidades(getSelecionadosFiltro(FILTRO_CIDADE, 0));
			service.setFiltroBairro(getSelecionadosFiltro(FILTRO_BAIRRO, 0));
			service.setFiltroEstados(getFiltroCombo(FILTRO_ESTADO));
			service.setFiltroConvenios(getSelecionadosFiltro(FILTRO_CONVENIO, 0));
			service.setFiltroExames(getSelecionadosFiltro(FILTRO_EXAME, 0));
			service.setFiltroDestinos(getSelecionadosFiltro(FILTRO_DESTINO, 0));
			service.setDataInicial(getFiltroData(FILTRO_DATA_INICIAL));
			service.setDataFinal(getFiltroData(FILTRO_DATA_FINAL));

			service.setFiltroSexo(getFiltroCombo(FILTRO_SEXO));
			service.setFiltroDiabetico(getFiltroCombo(FILTRO_DIABETICO));
			
			service.setFiltroMedico(getSelecionadosFiltroAvancado(FILTRO_MEDICO));
			// The same medico selection is read as a whole and also split per column (0, 1, 2) for
			// the service.
			service.setConselho(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0));
			service.setCrm(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1));
			service.setUf(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2));
			
			service.setFiltroColeta(getSelecionadosFiltro(FILTRO_COLETA, 0));
			
			service.setFiltroOrdem(getFiltroCombo(FILTRO_ORDEM)); 
				
			try {
				// Realiza a consulta do relatório e carrega os dados.
				List<Object> listDados = 	service.gerarRelatorio(tituloRelatorio);
	
				// Verifica se existe dados para imprimir
				if (listDados == null || listDados.isEmpty()) {
					Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
					habilitaBotaoImprimir(true);
					return;
				}
	
				Iterator<Object> it = listDados.iterator();
				
				int	contador = 1;
				while (it.hasNext()) {
					// Each element is cast to the VO type, so any other object in the list would
					// raise ClassCastException.
					RelatorioPacienteExameRealizadoVO relatorioVO = (RelatorioPacienteExameRealizadoVO) it.next();
					
					// Each row has one cell per configured field, in the order of getCampos().
					// When getDadosPaciente() is null, the loop never runs and a row of nulls is
					// still added.
					Object[] o = new Object[service.getCampos().length];
					
					for ( int i=0; (i < service.getCampos().length) && (relatorioVO.getDadosPaciente() != null); i++) {
						o[i] = relatorioVO.getDadosPaciente().get(service.getCampos()[i]);
					}
					
					modelo.addLine(o);
				}
				
				// With no report template, no preview is built. Only the button is re-enabled,
				// even though data was found.
				if (!Funcoes.textoVazio(service.getModeloRelatorio())) {
	
					Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
					gerador.setPai(panelCentro);
					gerador.setPreVisualizar(true);
					gerador.setZoomPreVisualizar(0.50f);
					// Closing the preview clears the centre panel and re-enables printing. That is
					// the only path that re-enables the button after a successful preview.
					gerador.setAcaoFechar(new Runnable() {
						@Override
						public void run() {
							RelatorioPacienteExameRealizado.this.panelCentro.removeAll();
							RelatorioPacienteExameRealizado.this.panelCentro.repaint();
							habilitaBotaoImprimir(true);
						}
					});
	
					Map<String, Object> varFiltro = montaDadosCabecalho();
					
					gerador.executar(service.getModeloRelatorio(), modelo, varFiltro);
	
					panelCentro.revalidate();
				} else {
					habilitaBotaoImprimir(true);
				}
			} catch (SQLException e) {
				// The exception text is appended directly after the sentence, with no separator.
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do relatório." + e.getMessage(), e.getStackTrace());
				habilitaBotaoImprimir(true);
			}
		}
		
	}

	/**
	 * Joins each selected array with ", ", for example {"1", "3"} becomes "1, 3". A null filial
	 * selection falls back to Variaveis.filialPadrao. Every other null filter is left out of the
	 * map. The shared buffer must be cleared between groups, or each entry would carry over the
	 * previous group's text.
	 */
	private Map<String, Object> montaDadosCabecalho() {
		Map<String, Object> varFiltro = new HashMap<String, Object>();
		StringBuilder buf = new StringBuilder();

		if (service.getFiltroFiliais() != null) {
			for (int i = 0; i < service.getFiltroFiliais().length; i++) {
				buf.append(service.getFiltroFiliais()[i]);
				if (i < service.getFiltroFiliais().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_FILIAL, buf.toString());
		} else {
			varFiltro.put(FILTRO_FILIAL, Variaveis.filialPadrao);
		}
		buf.delete(0, buf.length());

		if (service.getFiltroCidades() != null) {
			for (int i = 0; i < service.getFiltroCidades().length; i++) {
				buf.append(service.getFiltroCidades()[i]);
				if (i < service.getFiltroCidades().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_CIDADE, buf.toString());
		}
		buf.delete(0, buf.length());

		if (service.getFiltroBairro() != null) {
			for (int i = 0; i < service.getFiltroBairro().length; i++) {
				buf.append(service.getFiltroBairro()[i]);
				if (i < service.getFiltroBairro().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_BAIRRO, buf.toString());
		}

		if (service.getFiltroEstados() != null) {
			// Only the null check uses the service value. The value stored is read again from the
			// combo, and the same holds for the dates, sexo, diabético and ordem below.
			varFiltro.put(FILTRO_ESTADO, getFiltroCombo(FILTRO_ESTADO));
		}
		buf.delete(0, buf.length());

		if (service.getFiltroConvenios() != null) {
			for (int i = 0; i < service.getFiltroConvenios().length; i++) {
				buf.append(service.getFiltroConvenios()[i]);
				if (i < service.getFiltroConvenios().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_CONVENIO, buf.toString());
		}
		buf.delete(0, buf.length());

		if (service.getFiltroExames() != null) {
			for (int i = 0; i < service.getFiltroExames().length; i++) {
				buf.append(service.getFiltroExames()[i]);
				if (i < service.getFiltroExames().length - 1) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_EXAME, buf.toString());
		}
		buf.delete(0, buf.length());

		// Same join as above, split into the helpers existeDestinos and adicionaMaisDestino. This
		// is the last buffer use, so no clear follows.
		if (existeDestinos()) {
			for (int i = 0; i < service.getFiltroDestinos().length; i++) {
				buf.append(service.getFiltroDestinos()[i]);
				if (adicionaMaisDestino(i)) {
					buf.append(", ");
				}
			}
			varFiltro.put(FILTRO_DESTINO, buf.toString());
		}

		if (service.getDataInicial() != null) {
			varFiltro.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
		}
		if (service.getDataFinal() != null) {
			varFiltro.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
		}
		if (service.getFiltroSexo() != null) {
			varFiltro.put(FILTRO_SEXO, getFiltroCombo(FILTRO_SEXO));
		}
		if (service.getFiltroDiabetico() != null) {
			varFiltro.put(FILTRO_DIABETICO, getFiltroCombo(FILTRO_DIABETICO));
		}
		if (service.getFiltroOrdem() != null) {
			varFiltro.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
		}

		return varFiltro;
	}

	/**
	 * True for every index except the last one, so no comma is added after the final destination.
	 */
	private boolean adicionaMaisDestino(int i) {
		return i < service.getFiltroDestinos().length - 1;
	}

	private boolean existeDestinos() {
		return service.getFiltroDestinos() != null;
	}

	/**
	 * Both dates must be non-empty and pass Funcoes.verificaData. The initial date is checked
	 * first, so when both are wrong only the initial-date message appears. Each failure re-enables
	 * the print button before returning false.
	 */
	private boolean isDataValida() {
		if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
			if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
				return true;
			} else {
				Funcoes.mensagem( this, "Data de cadastro final inválida", JOptionPane.INFORMATION_MESSAGE);
				habilitaBotaoImprimir(true);
				return false;
			}
		} else {
			Funcoes.mensagem( this, "Data de cadastro inicial inválida", JOptionPane.INFORMATION_MESSAGE);
			habilitaBotaoImprimir(true);
			return false;
		}
	}
	
}
