/*
 * Builds a patient attendance report screen on top of the shared report form: the constructor lays
 * out the filters and registers the form as its own print listener, so a click on print runs
 * imprimirPressionado. That method checks the dates, copies every filter value into the one
 * service object, asks the service for the rows, loads them into a grid model and hands the model
 * plus a header map to Gerador for an on-screen preview. montaDadosCabecalho reads the selections
 * back from the same service, so it only gives correct headers after the setters have run. Every
 * path that does not open a preview re-enables the print button right away; after a preview, the
 * button comes back when the preview is closed.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.relatorio.Gerador;
import evtevex.service.relatorio.recepcao.RelatorioPacientesAtendidosService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RelatorioPacientesAtendidos extends FrmRelPadrao implements ImprimirRelatorioListener {

	/**
	 * Filter keys serve two roles: they name the components in the base form, and
	 * montaDadosCabecalho reuses them as keys in the report header map.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_CIDADE = "filtroCidade";
	private final String FILTRO_EMPRESA = "filtroEmpresa";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_DESTINO = "filtroDestino";
	private final String FILTRO_MEDICO = "filtroMedico";
	private final String FILTRO_COLETA = "filtroColeta";
	private final String FILTRO_PACIENTE = "filtroPaciente";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_IDADE_INICIAL = "filtroIdadeInicial";
	private final String FILTRO_IDADE_FINAL = "filtroIdadeFinal";
	private final String FILTRO_ESTADO = "filtroEstado";
	private final String FILTRO_SEXO = "filtroSexo";
	private final String FILTRO_FUMANTE = "filtroFumante";
	private final String FILTRO_DIABETICO = "filtroDiabetico";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_COM_EMAIL = "filtroComEmail";
	private final String FILTRO_VIP = "filtroVIP";
	private final String FILTRO_IDADE_ATUAL = "filtroIdadeAtual";
	private final String FILTRO_SITUACAO_EXAMES = "filtroSituacaoExames";

    /**
     * Options for the exam situation combo: "Todas" at index 0 is the default, followed by the
     * labels that Tipos.tipoSituacaoExame returns for each code. The array is static, so it is
     * built once when the class loads.
     */
    private static final String[] situacao = new String[]{
        "Todas",
        Tipos.tipoSituacaoExame(""),
        Tipos.tipoSituacaoExame("T"),
        Tipos.tipoSituacaoExame("F"),
        Tipos.tipoSituacaoExame("R"),
        Tipos.tipoSituacaoExame("L"),
        Tipos.tipoSituacaoExame("C"),
        Tipos.tipoSituacaoExame("O"),
        Tipos.tipoSituacaoExame("I"),
        Tipos.tipoSituacaoExame("E"),
        Tipos.tipoSituacaoExame("A"),
        Tipos.tipoSituacaoExame("P"),
        Tipos.tipoSituacaoExame("N")
    };


    /**
     * Holds the filter state between imprimirPressionado, which sets it, and montaDadosCabecalho,
     * which reads it back. Each screen instance has its own service.
     */
    private RelatorioPacientesAtendidosService service = new RelatorioPacientesAtendidosService();
	
	public RelatorioPacientesAtendidos(){
		montaBarraDescricao(RelatorioPacientesAtendidosService.getTitulo(), service.getDescricao(), RelatorioPacientesAtendidosService.getImagem());
		
		// Without this registration the base form would never call imprimirPressionado.
		adicionaRelatorioListener(this);
		
		setModuloConfigurar(getModuloConfigurar());
		setModuloAcesso(getModuloAcesso());
		
		// The same field list later defines the columns of the grid model in imprimirPressionado,
		// so the configurator and the report data share one layout.
		setCamposConfigurador(RelatorioPacientesAtendidosService.getCampos());
		
		//Montando Filtros
		adicionaItemFiltro(FILTRO_FILIAL, 
							"Filial", 
							"filiais_postocoleta", 
							"", 
							1, 
							new String[]{"fil_codigo", "fil_descricao"}, 
							new String[]{"Código", "Descrição"}, 
							new int[]{70, 0});

		// Unlike the branch lookup above it, which has an empty condition, this lookup and the
		// ones after it are limited by a condition built by string concatenation with the default
		// branch. imprimirPressionado later reads column 0 of each selected row, the code column.
		adicionaItemFiltro(FILTRO_CIDADE, 
							"Cidade", 
							"cidades", 
							"fil_codigo = " + Variaveis.filialPadrao, 
							1, 
							new String[]{"cid_codigo", "cid_nome"}, 
							new String[]{"Código", "Nome"}, 
							new int[]{70, 0});

		adicionaItemFiltro(FILTRO_EMPRESA, 
							"Empresa", 
							"entidade", 
							"fil_codigo = " + Variaveis.filialPadrao, 
							1, 
							new String[]{"ent_codigo", "ent_fantasia"}, 
							new String[]{"Código", "Fantasia"}, 
							new int[]{70, 0});

		adicionaItemFiltro(FILTRO_CONVENIO, 
								"Convênio ", 
								"convenios", 
								"fil_codigo = " + Variaveis.filialPadrao, 
								1, 
								new String[]{"con_codigo", "con_razao"}, 
								new String[]{"Código", "Razão Social"}, 
								new int[]{70, 0});

		adicionaItemFiltro(FILTRO_EXAME, 
								"Exame ", 
								"exames", 
								"fil_codigo = " + Variaveis.filialPadrao, 
								1, 
								new String[]{"exa_codigo", "exa_descricao"}, 
								new String[]{"Código", "Descrição"}, 
								new int[]{70, 0});

		adicionaItemFiltro(FILTRO_DESTINO,
							"Destino",
							"destino",
							"fil_codigo = " + Variaveis.filialPadrao,
							1,
							new String[]{"des_codigo", "des_descricao"},
							new String[]{"Código", "Descrição"},
							new int[]{70, 0});
		
		// The selected doctor rows are passed whole to the service. montaDadosCabecalho takes
		// index 3 of each row, med_nome, for the header.
		adicionaItemFiltroAvancado(FILTRO_MEDICO,
									 "Médico",
									 "medico",
									 "fil_codigo = " + Variaveis.filialPadrao,
									 4,
									 new String[]{"med_conselho", "med_crm","med_uf","med_nome"},
									 new String[]{"Conselho","Número","UF","Nome"},
									 new int[]{30, 70, 30, 0},
									 false,
									 new int[]{0,1,2});

		adicionaItemFiltro(FILTRO_COLETA,
						"Coleta",
						"coletas",
						"fil_codigo = " + Variaveis.filialPadrao,
						1,
						new String[]{"col_codigo", "col_descricao"},
						new String[]{"Código", "Descrição"},
						new int[]{70, 0});

		// As with doctors, the full rows are kept. The header shows index 1 of each row, pac_nome.
		adicionaItemFiltroAvancado(FILTRO_PACIENTE,
								 "Paciente",
								 "paciente",
								 "fil_codigo = " + Variaveis.filialPadrao,
								 2,
								 new String[]{"pac_codigo","pac_nome", "pac_nomesocial"},
								 new String[]{"Código","Nome", "Nome Social"},
								 new int[]{70, 0, 0},
								 false,
								 new int[]{70,0});

		adicionaItemFiltro(FILTRO_SETOR, 
							"Setor", 
							"setores", 
							"fil_codigo = " + Variaveis.filialPadrao, 
							1, 
							new String[]{"set_codigo", "set_descricao"}, 
							new String[]{"Código", "Descrição"}, 
							new int[]{70, 0});

		// Both dates are mandatory; validaCampos blocks printing when either one is empty.
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial:");

		adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final:");

		// Both age filters start at 0.
		adicionaFiltroIdade(FILTRO_IDADE_INICIAL, "Idade Inicial:", 0);

		adicionaFiltroIdade(FILTRO_IDADE_FINAL, "Idade Final:", 0);

		// Each combo starts on its first option, index 0.
		adicionaFiltroCombo(FILTRO_ESTADO, "Estado:", service.getEstados(), 0);

		adicionaFiltroCombo(FILTRO_SEXO, "Sexo:", service.getSexo(), 0);

		adicionaFiltroCombo(FILTRO_FUMANTE, "Fumante: ", service.getFumante(), 0);

		adicionaFiltroCombo(FILTRO_DIABETICO, "Diabético:", service.getDiabetico(), 0);

        adicionaFiltroCombo(FILTRO_SITUACAO_EXAMES, "Sit. do Exame:", situacao, 0);

		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", service.getOrdem(), 0);

		// The checkboxes start unchecked. Their values go to the service but never appear in the
		// report header.
		adicionaFiltroCheck(FILTRO_COM_EMAIL, "Paciente com e-mail", false);
		
		adicionaFiltroCheck(FILTRO_VIP, "Paciente VIP", false);
		
		adicionaFiltroCheck(FILTRO_IDADE_ATUAL, "Idade atual do paciente", false);
		  
	}
	
	/**
	 * Long.parseLong drops the leading zero, so this returns 826000100. getModuloConfigurar works
	 * the same way and yields 826000101.
	 */
	public static long getModuloAcesso(){
		return Long.parseLong("0826000100");
	} 
	
	public static long getModuloConfigurar(){
		return Long.parseLong("0826000101");
	} 
	

	/**
	 * Checks only the two dates. On false, the caller re-enables the print button, because the
	 * base form does not do it here.
	 */
	private boolean validaCampos(){
		if (getFiltroData(FILTRO_DATA_INICIAL).isEmpty() || getFiltroData(FILTRO_DATA_FINAL).isEmpty() ){
			Funcoes.mensagem(this, "Os campos \"Data Inicial\" e \"Data Final\" devem ser informados!", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}
	
	/**
	 * Adiciona os dados selecionados em tela no mapa para ser exibidos no 
	 * cabeçalho do relatório.
	 */
	private Map<String, Object> montaDadosCabecalho(){
		// The header map maps a filter key to its display text. The branch entry falls back to
		// Variaveis.filialPadrao when nothing is selected; every other list filter is left out of
		// the map when the service holds null for it.
		Map<String, Object> varFiltro = new HashMap<String, Object>();
		StringBuilder buf = new StringBuilder();

		//Filiais selecionadas
		if (service.getFiltroFilial() != null){
			// Joins the selected codes with ", " and adds no trailing separator. For example,
			// {"1","3","7"} becomes "1, 3, 7", and a single value {"5"} stays "5".
			for(int i = 0; i < service.getFiltroFilial().length; i++){
				buf.append(service.getFiltroFilial()[i]);
				if (i < service.getFiltroFilial().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_FILIAL, buf.toString());
		}else
			varFiltro.put(FILTRO_FILIAL, Variaveis.filialPadrao);

		// One buffer is shared by all sections, so it must be cleared before each one. Otherwise
		// the branch text would be carried into the city entry, and so on down the list.
		buf.delete(0, buf.length());

		//Cidades selecionadas
		if (service.getFiltroCidade() != null) {
			for (int i = 0; i < service.getFiltroCidade().length; i++) {
				buf.append(service.getFiltroCidade()[i]);
				if (i < service.getFiltroCidade().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_CIDADE, buf.toString());
		}

		buf.delete(0, buf.length());

		//Empresas selecionadas
		if (service.getFiltroEmpresa() != null) {
			for (int i = 0; i < service.getFiltroEmpresa().length; i++) {
				buf.append(service.getFiltroEmpresa()[i]);
				if (i < service.getFiltroEmpresa().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_EMPRESA, buf.toString());
		}

		buf.delete(0, buf.length());

		//Convênios selecionados
		if (service.getFiltroConvenio() != null) {
			for (int i = 0; i < service.getFiltroConvenio().length; i++) {
				buf.append(service.getFiltroConvenio()[i]);
				if (i < service.getFiltroConvenio().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_CONVENIO, buf.toString());
		}

		buf.delete(0, buf.length());

		//Exames selecionados
		if (service.getFiltroExame() != null) {
			for (int i = 0; i < service.getFiltroExame().length; i++) {
				buf.append(service.getFiltroExame()[i]);
				if (i < service.getFiltroExame().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_EXAME, buf.toString());
		}

		buf.delete(0, buf.length());

		//Destinos selecionados
		if (service.getFiltroDestino() != null) {
			for (int i = 0; i < service.getFiltroDestino().length; i++) {
				buf.append(service.getFiltroDestino()[i]);
				if (i < service.getFiltroDestino().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_DESTINO, buf.toString());
		}

		buf.delete(0, buf.length());

		//Medicos selecionados
		if (service.getFiltroMedico() != null) {
			for (int i = 0; i < service.getFiltroMedico().length; i++) {
	            // Each doctor selection is a full lookup row. Casting it to Object[] and taking
	            // index 3 shows the name instead of the code.
	            buf.append(((Object[])service.getFiltroMedico()[i])[3]);
				if (i < service.getFiltroMedico().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_MEDICO, buf.toString());
		}

		buf.delete(0, buf.length());

		//Coletas selecionadas
		if (service.getFiltroColeta() != null) {
			for (int i = 0; i < service.getFiltroColeta().length; i++) {
				buf.append(service.getFiltroColeta()[i]);
				if (i < service.getFiltroColeta().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_COLETA, buf.toString());
		}

		buf.delete(0, buf.length());

		//Pacientes selecionados
		if (service.getFiltroPaciente() != null) {
			for (int i = 0; i < service.getFiltroPaciente().length; i++) {
	            // Index 1 of a patient row is pac_nome, matching the column order given in the
	            // constructor.
	            buf.append(((Object[])service.getFiltroPaciente()[i])[1]);
				if (i < service.getFiltroPaciente().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_PACIENTE, buf.toString());
		}

		buf.delete(0, buf.length());

		//Setores selecionados
		if (service.getFiltroSetor() != null) {
			for (int i = 0; i < service.getFiltroSetor().length; i++) {
				buf.append(service.getFiltroSetor()[i]);
				if (i < service.getFiltroSetor().length - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_SETOR, buf.toString());
		}

        buf.delete(0, buf.length());

        //Situação exames
        if (service.getFiltroSituacaoExame() != null) {
            // Situation is a single combo value, not a list, so it is copied as is. The buffer was
            // cleared just above.
            buf.append(service.getFiltroSituacaoExame());
            varFiltro.put(FILTRO_SITUACAO_EXAMES, buf.toString());
        }

		//Data Inicial
		if (service.getFiltroDataInicial() != null)
			varFiltro.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));

		//Data Final
		if (service.getFiltroDataFinal() != null)
			varFiltro.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

		//Idade Inicial
		if (service.getFiltroIdadeInicial() != null)
			varFiltro.put(FILTRO_IDADE_INICIAL, getFiltroIdade(FILTRO_IDADE_INICIAL).getIdade());

		//Idade Final
		if (service.getFiltroIdadeFinal() != null)
			varFiltro.put(FILTRO_IDADE_FINAL, getFiltroIdade(FILTRO_IDADE_FINAL).getIdade());

		//Estado
		if (service.getFiltroEstado() != null)
			varFiltro.put(FILTRO_ESTADO, getFiltroCombo(FILTRO_ESTADO));

		//Sexo
		if (service.getFiltroSexo() != null)
			varFiltro.put(FILTRO_SEXO, getFiltroCombo(FILTRO_SEXO));

		//Fumante
		if (service.getFiltroFumante() != null)
			varFiltro.put(FILTRO_FUMANTE, getFiltroCombo(FILTRO_FUMANTE));

		//Diabético
		if (service.getFiltroDiabetico() != null)
			varFiltro.put(FILTRO_DIABETICO, getFiltroCombo(FILTRO_DIABETICO));

		
		// The non-null checks above use the values stored in the service, but the text they put in
		// the map is read again from the screen components. Order and the checkboxes are not added
		// to the map.
		return varFiltro;
	}
	
	
	@Override
	public void imprimirPressionado(){
		// When validation fails, the else branch at the end re-enables the button, so the user can
		// fix the dates and try again.
		if (validaCampos()){
			// The model is created fresh on every click, so rows from an earlier run never mix
			// into a new report.
			ModeloGridTable modelo = new ModeloGridTable(RelatorioPacientesAtendidosService.getCampos());

			// All setters must run before geraRelatorio and montaDadosCabecalho, because both read
			// the filters from the service. List filters pass only column 0, the codes.
			service.setFiltroFilial(getSelecionadosFiltro(FILTRO_FILIAL, 0));
			service.setFiltroCidade(getSelecionadosFiltro(FILTRO_CIDADE, 0));
			service.setFiltroEmpresa(getSelecionadosFiltro(FILTRO_EMPRESA, 0));
			service.setFiltroConvenio(getSelecionadosFiltro(FILTRO_CONVENIO, 0));
			service.setFiltroExame(getSelecionadosFiltro(FILTRO_EXAME, 0));
			service.setFiltroDestino(getSelecionadosFiltro(FILTRO_DESTINO, 0));
			service.setFiltroMedico(getSelecionadosFiltroAvancado(FILTRO_MEDICO));
			service.setFiltroColeta(getSelecionadosFiltro(FILTRO_COLETA, 0));
			service.setFiltroPaciente(getSelecionadosFiltroAvancado(FILTRO_PACIENTE));
			service.setFiltroSetor(getSelecionadosFiltro(FILTRO_SETOR,0));
			service.setFiltroDataInicial((getFiltroData(FILTRO_DATA_INICIAL)));
			service.setFiltroDataFinal(getFiltroData(FILTRO_DATA_FINAL));
			service.setFiltroIdadeInicial(getFiltroIdade(FILTRO_IDADE_INICIAL));
			service.setFiltroIdadeFinal(getFiltroIdade(FILTRO_IDADE_FINAL));
			// Combo selections are stored as their display text through toString.
			service.setFiltroEstado(getFiltroCombo(FILTRO_ESTADO).toString());
			service.setFiltroSexo(getFiltroCombo(FILTRO_SEXO).toString());
			service.setFiltroFumante(getFiltroCombo(FILTRO_FUMANTE).toString());
			service.setFiltroDiabetico(getFiltroCombo(FILTRO_DIABETICO).toString());
			service.setOrdemRelatorio(getFiltroCombo(FILTRO_ORDEM).toString());
			service.setFiltroComEmail(getFiltroCheck(FILTRO_COM_EMAIL));
			service.setFiltroVIP(getFiltroCheck(FILTRO_VIP));
			service.setFiltroIdadeAtual(getFiltroCheck(FILTRO_IDADE_ATUAL));
            service.setFiltroSituacaoExame(getFiltroCombo(FILTRO_SITUACAO_EXAMES).toString());

            try {
                // A SQLException from the query is caught below, and the button is re-enabled
                // there.
                List<Object> listaDados = service.geraRelatorio();


                if (!listaDados.isEmpty()) {

                    Iterator<Object> it = listaDados.iterator();

                    while (it.hasNext()) {
                        // Each row from the service is cast to Object[] and appended to the grid
                        // in the order the service returned it.
                        modelo.addLine((Object[]) it.next());
                    }


                    // When the service has no report template name, nothing is shown, and only the
                    // button is re-enabled.
                    if (!Funcoes.textoVazio(service.getModeloRelatorio())) {

                        // The printer comes from the local parameter "impressoraRelatorio". The
                        // report opens as a preview inside panelCentro at 50% zoom.
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

                        gerador.setPai(panelCentro);
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.50f);
                        // This close action is the only place the button comes back after a
                        // preview opens. It empties panelCentro and repaints it so the next report
                        // starts on a blank panel.
                        gerador.setAcaoFechar(new Runnable() {
                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();

                                habilitaBotaoImprimir(true);
                            }
                        });

                        //Mapa usado para exibir os dados do filtro no cabeçalho do relatório
                        Map<String, Object> varFiltro = montaDadosCabecalho();

                        //Iniciando relatório
                        gerador.executar(service.getModeloRelatorio(), modelo, varFiltro);

                        // Revalidate makes panelCentro lay out the preview component that Gerador
                        // has just added.
                        panelCentro.revalidate();
                    } else
                        habilitaBotaoImprimir(true);

                } else {
                    // An empty result shows a warning and lets the user change the filters and
                    // print again.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }
            } catch (SQLException e) {
                // The exception text is appended directly after the fixed message, with no
                // separator, and the stack trace is passed along for display.
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do relatório." + e.getMessage(), e.getStackTrace());
                habilitaBotaoImprimir(true);
            }
		}else
			habilitaBotaoImprimir(true);
	}
}
