package evtevex.laboratorio.financeiro.lancamentos;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.financeiro.BaixaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido{

	
	// COMPONENTES DA TELA //

	private TAvisoLabel lblVlrSituacao = new TAvisoLabel();
	private TTextField textDataVencimento = new TTextField(10, 4);
	private JButton buttonDataVencimento  =  new JButton();
	private TTextField textDataCompetencia = new TTextField(10, 4);
	private JButton buttonDataCompetencia  =  new JButton();
	private JComboBox cbxTipo = new JComboBox(new String[] { Tipos.tipoReceberPagar("P"), Tipos.tipoReceberPagar("R") });
	private TTextField textDataDocumento = new TTextField(10, 4);
	private JButton buttonDataDocumento  =  new JButton();
	private TTextField textDataProcessamento = new TTextField(10, 4);
	private JButton buttonDataProcessamento  =  new JButton();
	private TTextField textCodigoSerie = new TTextField(5, 3);
	private TTextField textDescricaoSerie = new TTextField();
	private JComboBox cbxTipoCadastro = new JComboBox(new String[] { Tipos.tipoCadastro("U"), Tipos.tipoCadastro("F"), Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"), Tipos.tipoCadastro("O") });
	private TTextField textCodigoCadastro = new TTextField(12, 1);
	private TTextField textDescricaoCadastro = new TTextField();
	private JLabel lblCancelamento = new JLabel("");
	private JPanel panelDadosCancelado = new JPanel(new BorderLayout());

	private ConvenioService convenioService = new ConvenioService();
	private PacienteService pacienteService = new PacienteService();
	private EntidadeService entidadeService = new EntidadeService();
	private String tipoDebitoCredito = null;
	

	// METODOS EDITAR!!!/////////////////////////////////////////////////////////////

	@Override
	public void editar() {
		
		limparCampos();
		boolean podeAlterar = false;
		ReceberPagarBean bean = (ReceberPagarBean)pesquisar();
		
		if(bean!=null) {
			
			// An entry with origin "N" whose nota fiscal type is set and is not "E" opens
			// read-only. When the nota fiscal, its type or the origin is null, editing stays
			// allowed.
			if (bean.getNotaFiscal() != null && bean.getOrigem() != null && bean.getOrigem().equalsIgnoreCase("N") && bean.getNotaFiscal().getTipo()!=null && !bean.getNotaFiscal().getTipo().equalsIgnoreCase("E")) {

					podeAlterar = false;
					
			}
			
			else podeAlterar = true;
			
			// Any situation other than "A" forces read-only, overriding the check above. A null
			// situation leaves the earlier decision as it is.
			if (bean.getSituacao()!=null && !bean.getSituacao().equalsIgnoreCase("A")) {

				podeAlterar=false;	
			}
			

			// Status 3 opens the entry for editing and 5 opens it for viewing only. The status is
			// set before preencherCampos and controlaCampos so that both see the final mode.
			if (podeAlterar) setStatus(3);else setStatus(5);

			preencherCampos(bean);
			controlaCampos();		
			painelCentral.grabFocus();

			// "R" maps to credit ("C") and every other type maps to debit ("D"). getTipo() must
			// not be null here.
			if (bean.getTipo().equalsIgnoreCase("R")) tipoDebitoCredito ="C"; else tipoDebitoCredito="D";	

			controlaBotaoGerarApropriacoes();
			// Only situation "Q" gets the settlement notice, showing its code, date and time, and
			// user. If no baixa code is found, no notice is shown.
			if(bean.getSituacao()!=null && bean.getSituacao().equalsIgnoreCase("Q")) {
				Integer codigoBaixa = null;
				try {
					codigoBaixa = new BaixaService().getCodigoBaixa(bean.getFilial().getCodigo().toString(), bean.getCodigo().toString());
					if(codigoBaixa!=null) {
						BaixaBean baixa = (BaixaBean) new BaixaService().get(bean.getFilial().getCodigo().toString(), codigoBaixa.toString());
						StringBuilder buf = new StringBuilder();
						buf.append("Baixa: ").append(codigoBaixa);
						buf.append(" em ").append(Funcoes.formataData("dd/MM/yyyy HH:mm", baixa.getDataHora()));
						buf.append(" por ").append(baixa.getUsuario());
						lblVlrSituacao.setAviso(buf.toString(), 1);
					}
				}catch (Exception e) { ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da baixa do receber/pagar.\n"+e.getMessage(), e.getStackTrace());}
			}
		}
		ScreenUtil.requisitarFoco(cbxTipo);
	}





	public void editar(ReceberPagarBean bean) {
		
		limparCampos();
		boolean podeAlterar = false;
		
		if(bean!=null) {
			
			
			// This rule differs from editar(): an entry with a nota fiscal whose type is null or
			// not "E" is editable only when its origin is "C" or "R". Here getOrigem() must not be
			// null.
			if (bean.getNotaFiscal() != null && (bean.getNotaFiscal().getTipo()==null || !bean.getNotaFiscal().getTipo().equalsIgnoreCase("E"))) {
				
				if (bean.getOrigem().equalsIgnoreCase("C") ||bean.getOrigem().equalsIgnoreCase("R"))  podeAlterar=true;
				
				else podeAlterar = false;
					
			}
			
			else podeAlterar = true;
			
			if (bean.getSituacao()!=null && !bean.getSituacao().equalsIgnoreCase("A")) {

				podeAlterar=false;	
			}
			

			if (podeAlterar) setStatus(3);
			
			else setStatus(5);

			preencherCampos(bean);
			controlaCampos();		
			painelCentral.grabFocus();

			// Same credit/debit mapping as in editar().
			if (bean.getTipo().equalsIgnoreCase("R")) tipoDebitoCredito ="C"; else tipoDebitoCredito="D";	

			controlaBotaoGerarApropriacoes();
		}
		
		// Focus starts on the series code, where editar() starts on the type combo.
		ScreenUtil.requisitarFoco(textCodigoSerie);
		
	}

	
	
	// METODOS NOVO!!!//////////////////////////////////////////////////////////////
	
	@Override
	public void novo() {
		SeriesVO serie = null;

		// The default series is checked before super.novo(), so a missing series leaves the
		// current form untouched and returns early.
		try {
			serie = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serie"));

			// A null series from the station parameter is reported as unconfigured instead of
			// leaving the series fields blank.
			if(serie==null) throw new Exception("A série padrão não está configurada para a estação."); 

		}catch (Exception e) {ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace()); return;}

		super.novo();

		textDataProcessamento.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
		textDataDocumento.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
		textCodigoSerie.setText(serie.getCodigo());
		textDescricaoSerie.setText(serie.getDescricao());

		controlaBotaoGerarApropriacoes();
		ScreenUtil.requisitarFoco(cbxTipo);
	}
	
	
	
	// FUNÇÕES*******************************************************************

	private void buscaDataDocumento() {
		Funcoes.mostraData(textDataDocumento, buttonDataDocumento, painelCentral, true);
	}

	private void buscaDataProcessamento() {
		Funcoes.mostraData(textDataProcessamento, buttonDataProcessamento, painelCentral, true);
	}

	private void buscaDataVencimento() {
		Funcoes.mostraData(textDataVencimento, buttonDataVencimento, painelCentral, true);	
	}

	private void buscaDataCompetencia() {
		Funcoes.mostraData(textDataCompetencia, buttonDataCompetencia, painelCentral, true);	
	}

	private void montaPanelCancelado(){
		Font f = lblCancelamento.getFont();
		// Keeps the label's font family and style and only sets the size to 10.
		f = new Font(f.getName(), f.getStyle(), 10);
		lblCancelamento.setHorizontalAlignment(SwingConstants.LEFT);
		lblCancelamento.setFont(f);
		panelDadosCancelado.setBorder(BorderFactory.createTitledBorder("Dados Cancelamento"));
		panelDadosCancelado.add(lblCancelamento, BorderLayout.CENTER);
	}

	private void buscaCadastro(String codigo) {

		// An empty code clears both fields and skips any lookup.
		if (Funcoes.textoVazio(codigo)) {
			textCodigoCadastro.setText("");
			textDescricaoCadastro.setText("");
			return;
		}
		// With no type selected, the typed code is left as it is.
		if(cbxTipoCadastro.getSelectedIndex()<0) return;

		try {

			String tipo = getTipoCadastroSelecionado();

			// "O" looks up a convênio and "P" a patient. Every other type looks up an entidade
			// whose own tipo must match the selected one.
			if (tipo.equalsIgnoreCase("O")) {
					
				ConvenioVO convenio = (ConvenioVO) convenioService.getVO(Variaveis.filialPadrao, codigo);

				if (convenio != null) {
					textCodigoCadastro.setText(Integer.toString(convenio.getCodigo()));
					textDescricaoCadastro.setText(convenio.getFantasia());
				}
			}

			else if (tipo.equalsIgnoreCase("P")) {
				
				PacienteVO paciente = (PacienteVO) pacienteService.getVO(Variaveis.filialPadrao, codigo);

				if (paciente != null) {
					textCodigoCadastro.setText(Integer.toString(paciente.getCodigo()));
					textDescricaoCadastro.setText(paciente.getNome());
				}

			}

			else {
				EntidadeVO entidade = (EntidadeVO) entidadeService.getVO(Variaveis.filialPadrao, codigo);

				if (entidade != null) {
					// A matching code of another entidade type is shown as not registered. The
					// typed code is kept.
					if (!entidade.getTipo().equalsIgnoreCase(tipo)) textDescricaoCadastro.setText("Não cadastrado");
					else {
						textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
						textDescricaoCadastro.setText(entidade.getFantasia());
					}
				}
			}
			// Any lookup that filled no description, including one returning null, ends here with
			// "Não cadastrado" and focus back on the code.
			if (Funcoes.textoVazio(textDescricaoCadastro.getText())) {
				textDescricaoCadastro.setText("Não cadastrado");
				ScreenUtil.requisitarFoco(textCodigoCadastro);
			}

		} catch (Exception e) {ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberPagar:1046");}

	}

	private void buscaCadastro() {

		try {

			// Both fields are cleared before the search, so a cancelled search leaves them empty.
			textCodigoCadastro.setText("");
			textDescricaoCadastro.setText("");
			if(cbxTipoCadastro.getSelectedIndex()<0) return;
			String tipo = getTipoCadastroSelecionado();

			if (tipo.equalsIgnoreCase("O")) {
				ConvenioVO convenio = (ConvenioVO) convenioService.pesquisaVO(getTopLevelAncestor(), new ConvenioVO(),"Pesquisando Convênios", true);

				if (convenio != null) {
					textCodigoCadastro.setText(Integer.toString(convenio.getCodigo()));
					textDescricaoCadastro.setText(convenio.getFantasia());
				}
			}

			else if (tipo.equalsIgnoreCase("P")) {
				PacienteVO paciente = (PacienteVO) pacienteService.pesquisaVO(getTopLevelAncestor(), new PacienteVO(),"Pesquisando Pacientes", true);

				if (paciente != null) {
					textCodigoCadastro.setText(Integer.toString(paciente.getCodigo()));
					textDescricaoCadastro.setText(paciente.getNome());
				}

			}

			else {
				String titulo = "";
				// Search screen type per cadastro: C=3, F=1, U=2; R and any other type keep 4.
				int tipoTelaModulo = 4;

				if(tipo.equalsIgnoreCase("C")) {
					titulo = "Pesquisando Coletadores";
					tipoTelaModulo = 3;
				}
				else if(tipo.equalsIgnoreCase("F")) {
					titulo = "Pesquisando Fornecedores";
					tipoTelaModulo = 1;
				}
				else if(tipo.equalsIgnoreCase("U")) {
					titulo = "Pesquisando Funcionários";
					tipoTelaModulo = 2;
				}
				else titulo = "Pesquisando Representantes";


				EntidadeVO entidade = (EntidadeVO) entidadeService.pesquisaVO(getTopLevelAncestor(), new EntidadeVO(), titulo, tipoTelaModulo, tipo, true);

				if (entidade != null) {
					if (!entidade.getTipo().equalsIgnoreCase(tipo)) textDescricaoCadastro.setText("Não cadastrado");
					else {
						textCodigoCadastro.setText(Integer.toString(entidade.getCodigo()));
						textDescricaoCadastro.setText(entidade.getFantasia());
					}
				}
			}
		} catch (Exception e) {ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberPagar:1061");}

	}

	/**
	 * Turns the combo's display text back into its one-letter code. Text that matches none of the
	 * first five codes becomes "O".
	 */
	private String getTipoCadastroSelecionado() {
		String tipo = (String) cbxTipoCadastro.getSelectedItem();

		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("U")))		return "U";
		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("F")))		return "F";
		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("C")))		return "C";
		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("R")))		return "R";
		if (tipo.equalsIgnoreCase(Tipos.tipoCadastro("P")))		return "P";
		else return "O";

	}
	
	
	
	/**
	 * Associa a tecla informada (em forma de texto) à ação dada, dentro do componente.
	 */
	protected void inserirAcaoDeTecla(String key_stroke, String action_name, AbstractAction action) {
		// The key is registered in all three input maps, so it fires whether this component, one
		// of its descendants or any component in its window has focus.
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key_stroke), action_name);
		getActionMap().put(action_name, action);
	}





	/**
	 * The source panel is ignored. Every caller receives this form's filled bean.
	 */
	@Override
	public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source) {
		return getBeanPreenchido();
	}


	/**
	 * Carries one instalment between the form and DialogVencimentos, with dates and value as
	 * display text.
	 */
	class DadosParcelas {
		protected String stringTitulo;
		protected String stringDataVcto;
		protected String stringDataComp;
		protected String valorTitulo;
		protected int numeroParcela;

		public DadosParcelas(int numeroParcela, String stringDataVcto, String stringDataComp, String valorTitulo) {
			super();
			this.numeroParcela = numeroParcela;
			this.stringDataComp = stringDataComp;
			this.stringDataVcto = stringDataVcto;
			this.valorTitulo = valorTitulo;
		}
	}

	/**
	 * Dialog for editing instalments. The grid columns are, in order, Número (Integer),
	 * Vencimento, Competência and Valor (all String).
	 */
	class DialogVencimentos extends AbstractDialogoOKCancelar {
		//Dados para os vencimentos
		private JLabel labelQtdeParcelas = new JLabel("Qtde. Parc.:");
		private TTextField textQtdeParcelas = new TTextField(3, 1);
		private JButton buttonGerarParcelas  =  new JButton("Gerar");
		private JButton buttonLimpar  =  new JButton("Limpar");
		private JPanel panelParcelas = new JPanel(new GridBagLayout());
		private JLabel labelNumParcela = new JLabel("Número");
		private JLabel labelVctoParcela = new JLabel("Vencimento");
		private JLabel labelCompParcela = new JLabel("Competência");
		private JLabel labelValorParcela = new JLabel("Valor");
		private JButton buttonVcto  =  new JButton();
		private JButton buttonComp  =  new JButton();
		private JButton buttonOK  =  new JButton("OK");
		private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Número", "Vencimento", "Competência", "Valor"});
		private JTable grid = new JTable(modelo);
		private TTextField textNumParcela = new TTextField(3, 1);
		private TTextField textVctoParcela = new TTextField(10, 4);
		private TTextField textCompParcela = new TTextField(10, 4);
		private TTextField textValorParcela = new TTextField(10, 2);
		private JPanel panelPrincipal= getPanelCentral();
		private JScrollPane scrollGrid;

		//Dados para as datas fixas/variáveis
		private JLabel labelIntervaloParcelas = new JLabel("Interv. dias:");
		private TTextField textIntervaloParcelas = new TTextField(4, 1);
		private int numeroInicial;
		private String stringDataVcto;
		private String stringDataComp;
		private BigDecimal valorTitulo;
		private JCheckBox checkDiasFixos = new JCheckBox("Usar dias fixos", true);
		private JPanel panelDiasFixos = new JPanel(new GridBagLayout());
		private JPanel panelDiasVariaveis = new JPanel(new GridBagLayout());
		private JPanel panelDatas = new JPanel(new BorderLayout());

		private HashMap<String,Object> linhaSelecionada=null;

		public DialogVencimentos(Frame framePai, String stringTitulo, int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo, ArrayList<DadosParcelas> arrayDadosIniciais) {
			super(framePai, stringTitulo);
			constroiObjeto(numeroInicial, stringDataVcto, stringDataComp, valorTitulo, arrayDadosIniciais);
		}

		public DialogVencimentos(Dialog dialogPai, String stringTitulo, int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo, ArrayList<DadosParcelas> arrayDadosIniciais) {
			super(dialogPai, stringTitulo);
			constroiObjeto(numeroInicial, stringDataVcto, stringDataComp, valorTitulo, arrayDadosIniciais);
		}

		/**
		 * The initial values are stored and the rows loaded before montaTela, so the screen is
		 * built from them.
		 */
		public void constroiObjeto(int numeroInicial, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo, ArrayList<DadosParcelas> arrayDadosIniciais) {
			this.numeroInicial = numeroInicial;
			this.stringDataVcto = stringDataVcto;
			this.stringDataComp = stringDataComp;
			this.valorTitulo = valorTitulo;
			if (arrayDadosIniciais != null) carregaDadosArray(arrayDadosIniciais);
			montaTela();
		}

		private void carregaDadosArray(ArrayList<DadosParcelas> arrayDadosIniciais) {
			for (int i=0;i<arrayDadosIniciais.size();i++) {
				// The slots follow the model's column order. Número goes in as an Integer, which
				// getArrayDadosParcelas casts back.
				Object[] linha = new Object[4];
				linha[0] = arrayDadosIniciais.get(i).numeroParcela;
				linha[1] = arrayDadosIniciais.get(i).stringDataVcto;
				linha[2] = arrayDadosIniciais.get(i).stringDataComp;
				linha[3] = arrayDadosIniciais.get(i).valorTitulo;
				modelo.addLine(linha);

			}
		}

		/**
		 * Returns null, not an empty list, when the grid has no rows.
		 */
		protected ArrayList<DadosParcelas> getArrayDadosParcelas() {
			ArrayList<DadosParcelas> arrayDados = null;
			for (int i=0;i<modelo.getRowCount();i++) {
				if (arrayDados==null) arrayDados = new ArrayList<DadosParcelas>();
				// Columns are found by header name, so renaming a header in the model breaks these
				// reads.
				String valorTitulo = (String) modelo.getValueAt(i, modelo.findColumn("Valor"));
				String stringDataVcto = (String) modelo.getValueAt(i, modelo.findColumn("Vencimento"));
				String stringDataComp = (String) modelo.getValueAt(i, modelo.findColumn("Competência"));
				int numeroParcela = (Integer) modelo.getValueAt(i, modelo.findColumn("Número"));
				DadosParcelas aux = new DadosParcelas(numeroParcela, stringDataVcto, stringDataComp, valorTitulo);
				arrayDados.add(aux);
			}
			return arrayDados;

		}
	}
}
