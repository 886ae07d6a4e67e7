/*
 * Swing registration form for a service record used on NFSe invoices. The constructor fills the
 * tax combos from the emission system configured in Laboratorio.sistemaEmissorNFSe and lays out
 * the fields. The form then converts between the fields and a ServicoBean in both directions:
 * preencherCampos loads a record and getBeanPreenchido builds one to save. Per-tax value ranges
 * are kept in the impostos table, keyed by tax name, and edited in a separate dialog. salvar
 * validates the form, builds the bean, writes it through the service and then archives or undoes
 * the pending SQL. The status value decides which fields are editable and whether the code is
 * sent.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisCombo;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.laboratorio.financeiro.faturamento.integracao.remover.IntegracaoG2KA;
import evtevex.laboratorio.financeiro.faturamento.integracao.remover.Padrao;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.laboratorio.financeiro.util.Impostos;
import evtevex.laboratorio.financeiro.util.TipoServico;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.cadastro.financeiro.ServicoImpostoBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Servico extends FrmCadPadraoBean {

	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelDescricao = new JLabel("Descrição:");
	private JLabel labelTipoServico = new JLabel("Tipo Serviço:");
	private JLabel labelNaturezaOperacao = new JLabel("Natureza Operação:");
	private JLabel labelTributacao = new JLabel("Tributação:");
	private JLabel labelTributavel = new JLabel("Tributável:");
	private JLabel labelCodigoTributacaoMunicipio = new JLabel("Cód. Tributação Municipal:");
	private JLabel labelItemListaServico = new JLabel("Item da Lista de Serviços:");
	private JLabel labelTipoCalculo = new JLabel("Tipo de Cálculo:");
	private JLabel labelTipoDeducao = new JLabel("Tipo de Dedução:");
	private JLabel labelPercentual = new JLabel("Percentual da Base de Cálculo:");
	private JLabel labelExigibilidadeISS = new JLabel("Exigibilidade de ISS:");
	private JLabel labelPercentualIbpt = new JLabel("Percentual IBPT:");	
	private TTextField textCodigo = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricao = new TTextField(150, TTextField.TEXTO);
	private TTextField textCodigoTributacaoMunicipio = new TTextField(20, TTextField.TEXTO);
	private TTextField textItemListaServico = new TTextField(5, TTextField.TEXTO);
	private TTextField textPercentual = new TTextField(6, TTextField.DECIMAL);
	private TTextField textPercentualIbtp = new TTextField(6, TTextField.DECIMAL);
	/**
	 * The combos are declared with empty instances, but the constructor may replace them with
	 * filled ones. That replacement must happen before they are added to painelCentral, because
	 * after that point the panel keeps showing the old instance.
	 */
	private JComboBox comboNaturezaOperacao = new JComboBox();
	private JComboBox comboTributacao = new JComboBox();
	private JComboBox comboTributavel = new JComboBox();
	private JComboBox comboExigibilidadeISS = new JComboBox();
	private JComboBox comboTipoServico = new JComboBox();
	private JCheckBox checkEnviaDeducaoNfe = new JCheckBox("Enviar informações de dedução para NFSe");
	private JPanel panelDeducaoMaterial = new JPanel(new GridBagLayout());
	private JButton buttonImpostos = new JButton("Impostos");
	
	/**
	 * Loaded from Variaveis.filialPadrao by getDadosFilial*. It stays null if the lookup throws,
	 * and then every G2ka item loader builds an empty combo.
	 */
	private FilialBean filialBean = null;
	/**
	 * Layout standard taken from the filial's getPadraoLayoutNFSe. The G2ka item lists depend on
	 * it, so a null value also gives empty combos.
	 */
	private Padrao padraoG2ka = null;
	private TecnospeedUtil.Padrao padraoTecnospeed = null;
	/**
	 * Code of the last saved service, returned by getRetornoParaPesquisa. It stays empty until a
	 * save succeeds.
	 */
	private String retornoParaPesquisa = "";
	
	//hashtable para registrar os impostos
	Hashtable<String, Registro[]> impostos = new Hashtable<String, Registro[]>();
	
	//Sistema de emissão de NFSe
	private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;
	
	/**
	 * Access key whose permission controls whether the Impostos button is visible (see
	 * defineAcessos).
	 */
	private final String ACESSO_IMPOSTOS = "0600300604";

		
	public Servico() {
		super();
		setName("Servico");
		setLabelDescricao("Cadastro de serviços para nota fiscal");
		setLabelFormulario("Cadastro de serviço");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_servico.jpg"));

		Dimension d;
		// One Dimension instance is assigned inline and reused for size, preferred size and
		// minimum size, so the field keeps a fixed 60x20 footprint.
		textCodigo.setSize(d = new Dimension(60, 20));
		textCodigo.setName("textCodigo");
		textCodigo.setPreferredSize(d);
		textCodigo.setMinimumSize(d);

		textDescricao.setSize(d = new Dimension(300, 20));
		textDescricao.setName("textDescricao");
		textDescricao.setPreferredSize(d);
		textDescricao.setMinimumSize(d);

		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// The combo contents depend on the emission system. NEOGRID uses the G2ka lists.
		// TECNOSPEED and ENOTAS use the Tecnospeed enums plus the TipoServico list. A null system
		// uses the Tecnospeed lists with an empty natureza combo. Any other non-null system keeps
		// the empty combos from the field declarations.
		if (sistemaEmissaoNFSe != null) {
			if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID) {
				// The filial must be loaded first, because each G2ka loader checks both filialBean
				// and padraoG2ka before asking for items.
				getDadosFilialG2ka();
				getItensNaturezaOperacaoG2ka();
				getItensTributacaoG2ka();
				getItensTributavelG2ka();
				getItensExigibilidadeISSG2ka();
			} else if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.TECNOSPEED ||
					sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS) {
				// Only this path and the null path fill comboTipoServico. Under NEOGRID it stays
				// empty, so controlaCampos disables it and validaCampos skips it.
				comboTipoServico = new JComboBox(TipoServico.values());
				getDadosFilialTecnospeed();
				getItensNaturezaOperacaoTecnospeed();
				getItensTributacaoTecnospeed();
				getItensTributavelTecnospeed();
				getItensExigibilidadeISSTecnospeed();
			}
		} else {
			// With no emission system configured, every list except natureza comes from the
			// Tecnospeed enums. The natureza combo is left empty, which disables it.
			comboTipoServico = new JComboBox(TipoServico.values());
			getDadosFilialTecnospeed();
			getItensTributacaoTecnospeed();
			getItensTributavelTecnospeed();
			getItensExigibilidadeISSTecnospeed();
			comboNaturezaOperacao = new JComboBox();
		}

		// Each row puts its label in column 0 and its field in column 1, and gridy advances one
		// row per field. fill is switched back to NONE for labels and to HORIZONTAL for most
		// fields.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		painelCentral.add(labelCodigo, c);
		c.gridx++;
		c.weightx = 1;
		painelCentral.add(textCodigo, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		labelDescricao.setLabelFor(textDescricao);
		labelDescricao.setDisplayedMnemonic('r');
		painelCentral.add(labelDescricao, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textDescricao, c);

		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		labelNaturezaOperacao.setLabelFor(comboTipoServico);
		labelNaturezaOperacao.setDisplayedMnemonic('N');
		painelCentral.add(labelTipoServico, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(comboTipoServico, c);
		comboTipoServico.setName("comboTipoServico");

		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		labelNaturezaOperacao.setLabelFor(comboNaturezaOperacao);
		labelNaturezaOperacao.setDisplayedMnemonic('N');
		painelCentral.add(labelNaturezaOperacao, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(comboNaturezaOperacao, c);
		comboNaturezaOperacao.setName("comboNaturezaOperacao");
		
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		labelTributacao.setLabelFor(comboTributacao);
		labelTributacao.setDisplayedMnemonic('T');
		painelCentral.add(labelTributacao, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(comboTributacao, c);
		comboTributacao.setName("comboTributacao");
		
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		labelTributavel.setLabelFor(comboTributavel);
		labelTributavel.setDisplayedMnemonic('v');
		painelCentral.add(labelTributavel, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(comboTributavel, c);
		comboTributavel.setName("comboTributavel");
		
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		labelExigibilidadeISS.setLabelFor(comboExigibilidadeISS);
		labelExigibilidadeISS.setDisplayedMnemonic('x');
		painelCentral.add(labelExigibilidadeISS, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(comboExigibilidadeISS, c);
		comboExigibilidadeISS.setName("comboExigibilidadeISS");
		
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		labelCodigoTributacaoMunicipio.setLabelFor(textCodigoTributacaoMunicipio);
		labelCodigoTributacaoMunicipio.setDisplayedMnemonic('M');
		painelCentral.add(labelCodigoTributacaoMunicipio, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		textCodigoTributacaoMunicipio.setPreferredSize(new Dimension(20, 20));
		textCodigoTributacaoMunicipio.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(textCodigoTributacaoMunicipio, c);
		textCodigoTributacaoMunicipio.setName("textCodigoTributacaoMunicipio");
		
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		labelItemListaServico.setLabelFor(textItemListaServico);
		labelItemListaServico.setDisplayedMnemonic('L');
		painelCentral.add(labelItemListaServico, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		textItemListaServico.setPreferredSize(new Dimension(20, 20));
		textItemListaServico.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(textItemListaServico, c);
		textItemListaServico.setName("textItemListaServico");
		
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		labelPercentual.setLabelFor(textPercentual);
		labelPercentual.setDisplayedMnemonic('P');
		painelCentral.add(labelPercentual, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		textPercentual.setPreferredSize(new Dimension(70, 20));
		textPercentual.setMinimumSize(new Dimension(70, 20));
		textPercentual.setName("textPercentual");
		painelCentral.add(textPercentual, c);
		
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(labelPercentualIbpt, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		textPercentualIbtp.setPreferredSize(new Dimension(70, 20));
		textPercentualIbtp.setMinimumSize(new Dimension(70, 20));
		painelCentral.add(textPercentualIbtp, c);
		textPercentualIbtp.setName("textPercentualIbtp");

		c.gridy++;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		c.gridy++;
		c.gridx = 1;
		painelCentral.add(checkEnviaDeducaoNfe, c);
		checkEnviaDeducaoNfe.setName("checkEnviaDeducaoNfe");
		
		c.gridy++;
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		buttonImpostos.setMnemonic('I');
		painelCentral.add(buttonImpostos, c);
		buttonImpostos.setName("buttonImpostos");
		
		// This empty panel spans three columns and takes all the extra weight, so the real rows
		// stay packed at the top-left when the window grows.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);
		
		buttonImpostos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configurarImpostos();
			}
		});
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

		// controlaCampos runs last, after every combo has its final instance. Its enable rules and
		// empty-combo checks therefore act on the components actually on screen.
		service = new ServicoService();
		controlaCampos();
	}

	/**
	 * Opens the tax dialog seeded with the current impostos entries, skipping any key whose array
	 * is null. The result is read right after setVisible(true) returns. The table is replaced only
	 * when getOK is true, so a cancelled dialog keeps the previous taxes.
	 */
	private void configurarImpostos() {
			
		// novaInstancia may return null, and in that case the button does nothing.
		ServicoImpostos imp = ServicoImpostos.novaInstancia(getTopLevelAncestor());
		if (imp != null) {
			for (String s : impostos.keySet()) {
				if (impostos.get(s) != null)
					imp.adicionarImposto(Impostos.getImposto(s), impostos.get(s));
			}
			imp.setLocationRelativeTo(getTopLevelAncestor());
			imp.setVisible(true);
			if (imp.getOK()) {
				impostos = imp.getImpostos();
			}
		}
	}
	
	/**
	 * Any exception is shown to the user instead of being rethrown. If the filial loads but the
	 * standard lookup fails, filialBean is set while padraoG2ka stays null, and the G2ka loaders
	 * still build empty combos.
	 */
	private void getDadosFilialG2ka() {
		try {
			filialBean = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
			padraoG2ka = Padrao.get(filialBean.getPadraoLayoutNFSe());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da filial.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Loads the same filial and resolves its layout through TecnospeedUtil.Padrao. A failure shows
	 * a message and leaves the fields as they were.
	 */
	private void getDadosFilialTecnospeed() {
		try {
			filialBean = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
			padraoTecnospeed = TecnospeedUtil.Padrao.get(filialBean.getPadraoLayoutNFSe());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da filial.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Items are filtered by the filial's G2ka standard. Without both the filial and the standard,
	 * the combo is empty and controlaCampos disables it.
	 */
	private void getItensTributavelG2ka() {
		IntegracaoG2KA.Tributavel[] itens ;
		if (filialBean != null && padraoG2ka != null) {
			itens = IntegracaoG2KA.Tributavel.getItens(padraoG2ka);
			comboTributavel = new JComboBox(itens);
		} else {
			comboTributavel = new JComboBox();
		}
	}
	
	/**
	 * Tecnospeed lists are the full enum, with no dependence on the filial.
	 */
	private void getItensTributavelTecnospeed() {
		comboTributavel = new JComboBox(TecnospeedUtil.Tributavel.values());
	}
	
	private void getItensExigibilidadeISSG2ka() {
		IntegracaoG2KA.ExigibilidadeISS[] itens ;
		if (filialBean != null && padraoG2ka != null) {
			itens = IntegracaoG2KA.ExigibilidadeISS.getItens(padraoG2ka);
			comboExigibilidadeISS = new JComboBox(itens);
		} else {
			comboExigibilidadeISS = new JComboBox();
		}
	}
	private void getItensExigibilidadeISSTecnospeed() {
		comboExigibilidadeISS = new JComboBox(TecnospeedUtil.ExigibilidadeISS.values());
	}
	
	private void getItensTributacaoG2ka() {
		IntegracaoG2KA.Tributacao[] itens;
		if (filialBean != null && padraoG2ka != null) {
			itens = IntegracaoG2KA.Tributacao.getItens(padraoG2ka);
			comboTributacao = new JComboBox(itens);
		} else {
			comboTributacao = new JComboBox();
		}
	}
	
	private void getItensTributacaoTecnospeed() {
		comboTributacao = new JComboBox(TecnospeedUtil.Tributacao.values());
	}
	
	private void getItensNaturezaOperacaoG2ka() {
		IntegracaoG2KA.NaturezaOperacao[] itens;
		if (filialBean != null && padraoG2ka != null) {
			itens = IntegracaoG2KA.NaturezaOperacao.getItens(padraoG2ka);
			comboNaturezaOperacao = new JComboBox(itens);
		} else {
			comboNaturezaOperacao = new JComboBox();
		}
	}
	/**
	 * Called only from the TECNOSPEED/ENOTAS branch. TECNOSPEED gets the full natureza enum, while
	 * ENOTAS gets an empty combo that controlaCampos disables.
	 */
	private void getItensNaturezaOperacaoTecnospeed() {
		if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.TECNOSPEED) {
			comboNaturezaOperacao = new JComboBox(TecnospeedUtil.NaturezaOperacao.values());
		}
		if (sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS) {
			comboNaturezaOperacao = new JComboBox();
		}
		
	}

	/**
	 * Every editable field is enabled only when the status is 2 or 3, and the code field is always
	 * read-only. The empty-combo checks come after the general rule so they override it. A combo
	 * with no items stays disabled in any status, and validaCampos skips disabled combos.
	 */
	protected void controlaCampos() {
		textCodigo.setEnabled(false);
		textDescricao.setEnabled(getStatus() == 3	|| getStatus() == 2);
		comboTributacao.setEnabled(getStatus() == 3	|| getStatus() == 2);
		comboTributavel.setEnabled(getStatus() == 3	|| getStatus() == 2);
		comboExigibilidadeISS.setEnabled(getStatus() == 3	|| getStatus() == 2);
		comboTipoServico.setEnabled(getStatus() == 3	|| getStatus() == 2);
		comboNaturezaOperacao.setEnabled(getStatus() == 3	|| getStatus() == 2);
		textCodigoTributacaoMunicipio.setEnabled(getStatus() == 3	|| getStatus() == 2);
		textItemListaServico.setEnabled(getStatus() == 3	|| getStatus() == 2);
		buttonImpostos.setEnabled(getStatus() == 3	|| getStatus() == 2);
		textPercentual.setEnabled(getStatus() == 3	|| getStatus() == 2);
		textPercentualIbtp.setEnabled(getStatus() == 3	|| getStatus() == 2);		
		checkEnviaDeducaoNfe.setEnabled((getStatus() == 3	|| getStatus() == 2));
		if (comboNaturezaOperacao.getItemCount() == 0) {
			comboNaturezaOperacao.setEnabled(false);
		}
		if (comboTributacao.getItemCount() == 0) {
			comboTributacao.setEnabled(false);
		}
		if (comboTributavel.getItemCount() == 0) {
			comboTributavel.setEnabled(false);
		}
		if (comboExigibilidadeISS.getItemCount() == 0) {
			comboExigibilidadeISS.setEnabled(false);
		}
		if (comboTipoServico.getItemCount() == 0) {
			comboTipoServico.setEnabled(false);
		}

	}

	// Preenche o bean com os campos digitados pelo operador
	protected AbstractThreadBean getBeanPreenchido() {					
		// Builds a new bean from the screen each time. The filial code is parsed from
		// Variaveis.filialPadrao as an int, so a non-numeric value throws NumberFormatException.
		DadosEspeciaisCombo aux;
		ServicoBean bean = new ServicoBean();
		FilialVO filial = new FilialVO();
		TipoServico tipoServico;
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
	
		// The code is sent only in status 3; in other statuses the bean's code is left unset.
		if (getStatus() == 3) {
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
		
		bean.setFilial(filial);
		bean.setDescricao(textDescricao.getText());
		// Each tax combo item is cast to DadosEspeciaisCombo and its code is stored as a string. A
		// combo with no selection leaves that bean property untouched.
		if (comboNaturezaOperacao.getSelectedItem() != null) {
			aux = (DadosEspeciaisCombo) comboNaturezaOperacao.getSelectedItem();
			bean.setNaturezaOperacao(String.valueOf(aux.getCodigo().toString()));
		}
		
		if (comboTributacao.getSelectedItem() != null) {
			aux = (DadosEspeciaisCombo) comboTributacao.getSelectedItem();
			bean.setTipoTributacao(String.valueOf(aux.getCodigo().toString()));
		}
		
		if (comboTributavel.getSelectedItem() != null) {
			aux = (DadosEspeciaisCombo) comboTributavel.getSelectedItem();
			bean.setTributavel(String.valueOf(aux.getCodigo().toString()));
		}
		
		if (comboExigibilidadeISS.getSelectedItem() != null) {
			aux = (DadosEspeciaisCombo) comboExigibilidadeISS.getSelectedItem();
			// Exigibilidade is stored as an Integer parsed from the item's code. A null code
			// stores null, and a non-numeric code throws.
			bean.setExigibilidadeIss(aux.getCodigo() != null ? 
					Integer.valueOf(Integer.parseInt(aux.getCodigo().toString())) : null);
		}
		if (comboTipoServico.getSelectedItem() != null) {
			tipoServico = (TipoServico) comboTipoServico.getSelectedItem();
			bean.setTipoServico(tipoServico.getCodigo());
		}
		// A blank deduction percentage is stored as 100.0. For example, an empty field saves
		// 100.0, while "35,5" is passed through Funcoes.limpaDecimal before Double.parseDouble.
		if (!Funcoes.textoVazio(textPercentual)) {			
			bean.setPercentualDeduzir(Double.parseDouble(Funcoes
					.limpaDecimal(textPercentual.getText())));
		} else {
			bean.setPercentualDeduzir(100.0);
		}
		// IBPT is optional, and when blank the bean's IBPT value is left unset. Here the emptiness
		// test runs on the limpaDecimal result rather than on the field itself.
		if (!Funcoes.textoVazio(Funcoes.limpaDecimal(textPercentualIbtp.getText()))) {
			bean.setPercentualIbpt(Double.parseDouble(Funcoes
					.limpaDecimal(textPercentualIbtp.getText())));
		}
		bean.setCodigoTributacaoMunicipio(textCodigoTributacaoMunicipio.getText());
		bean.setItemLista(textItemListaServico.getText());
		
		// The impostos table is flattened so that each Registro becomes one ServicoImpostoBean
		// carrying the tax key and its percentual, valorinicial and valorfinal. A key with two
		// ranges yields two beans, both tagged with that key.
		ArrayList<ServicoImpostoBean> listaImpostos = new ArrayList<ServicoImpostoBean>();
		
		for (String auxImp : impostos.keySet()) {
			Registro[] regs = impostos.get(auxImp);
			for (Registro r : regs) {
				ServicoImpostoBean impostoBean = new ServicoImpostoBean();
				impostoBean.setFilial(filial);
				impostoBean.setImposto(auxImp);
				impostoBean.setValorAplicar(r.getDouble("percentual"));
				impostoBean.setValorInicial(r.getDouble("valorinicial"));
				impostoBean.setValorFinal(r.getDouble("valorfinal"));
				listaImpostos.add(impostoBean);
			}
		}
		bean.setImpostos(listaImpostos);
		bean.setEnviaDeducaoNfe(checkEnviaDeducaoNfe.isSelected());
		return bean;
	}
	
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaServico();
	}

	// Limpa todos os campos do formulário.
	protected void limparCampos() {
		textCodigo.clear();
		textDescricao.clear();
		comboTipoServico.setSelectedIndex(-1);
		comboNaturezaOperacao.setSelectedIndex(-1);
		comboTributacao.setSelectedIndex(-1);
		comboTributavel.setSelectedIndex(-1);
		comboExigibilidadeISS.setSelectedIndex(-1);
		textPercentualIbtp.clear();
		textPercentual.clear();
		textCodigoTributacaoMunicipio.clear();
		textItemListaServico.clear();
		impostos.clear();
		checkEnviaDeducaoNfe.setSelected(false);
	}

	/**
	 * Opens the search dialog, and a null VO means the user cancelled. The chosen VO supplies
	 * fil_codigo and svc_codigo, which are used to load the full bean. On any exception the error
	 * is shown and null is returned.
	 */
	protected AbstractThreadBean pesquisar() {
		try {
			ServicoVO vo = (ServicoVO) service.pesquisaVO(getTopLevelAncestor(), new ServicoVO(), "Pesquisando Serviços", false);
			if (vo == null)
				return null;
			HashMap <String, Object> chave = new HashMap<String, Object>();
			chave.put("fil_codigo", vo.getFilial().getCodigo());
			chave.put("svc_codigo", vo.getCodigo());
			return (ServicoBean) ((ServicoService) service).getBean(chave);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	/**
	 * The two branches differ only in which lookup tables map stored codes back to combo items.
	 * For each combo, a null stored value or a code with no matching item clears that combo's
	 * selection.
	 */
	protected void preencherCampos(AbstractThreadBean bean) {
		ServicoBean servicoBean = (ServicoBean) bean;
		
		textCodigo.setText(Integer.toString(servicoBean.getCodigo()));
		textDescricao.setText(servicoBean.getDescricao());
		
		// Preencher de acordo com o sistema de envio caso exista
		if (sistemaEmissaoNFSe != null && sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID) {
			if (servicoBean.getNaturezaOperacao() != null) {
				IntegracaoG2KA.NaturezaOperacao aux = IntegracaoG2KA.NaturezaOperacao.get(servicoBean.getNaturezaOperacao().toString());
				if (aux != null )
					comboNaturezaOperacao.setSelectedItem(aux);
				else
					comboNaturezaOperacao.setSelectedIndex(-1);
			} else
				comboNaturezaOperacao.setSelectedIndex(-1);
			if (servicoBean.getTributavel() != null) {
				IntegracaoG2KA.Tributavel aux = IntegracaoG2KA.Tributavel.get(servicoBean.getTributavel());
				if (aux != null )
					comboTributavel.setSelectedItem(aux);
				else
					comboTributavel.setSelectedIndex(-1);
			} else
				comboTributavel.setSelectedIndex(-1);
			if (servicoBean.getExigibilidadeIss() != null) {
				IntegracaoG2KA.ExigibilidadeISS aux = IntegracaoG2KA.ExigibilidadeISS.get(servicoBean.getExigibilidadeIss().toString());
				if (aux != null )
					comboExigibilidadeISS.setSelectedItem(aux);
				else
					comboExigibilidadeISS.setSelectedIndex(-1);
			} else
				comboExigibilidadeISS.setSelectedIndex(-1);
			if (servicoBean.getTipoTributacao() != null) {
				IntegracaoG2KA.Tributacao aux = IntegracaoG2KA.Tributacao.get(servicoBean.getTipoTributacao());
				if (aux != null )
					comboTributacao.setSelectedItem(aux);
				else
					comboTributacao.setSelectedIndex(-1);
			} else
				comboTributacao.setSelectedIndex(-1);
		} else {
			if (servicoBean.getNaturezaOperacao() != null) {
				TecnospeedUtil.NaturezaOperacao aux = TecnospeedUtil.NaturezaOperacao.get(servicoBean.getNaturezaOperacao());
				if (aux != null )
					comboNaturezaOperacao.setSelectedItem(aux);
				else
					comboNaturezaOperacao.setSelectedIndex(-1);
			} else
				comboNaturezaOperacao.setSelectedIndex(-1);
			if (servicoBean.getTributavel() != null) {
				TecnospeedUtil.Tributavel aux = TecnospeedUtil.Tributavel.get(servicoBean.getTributavel());
				if (aux != null )
					comboTributavel.setSelectedItem(aux);
				else
					comboTributavel.setSelectedIndex(-1);
			} else
				comboTributavel.setSelectedIndex(-1);
			if (servicoBean.getExigibilidadeIss() != null) {
				TecnospeedUtil.ExigibilidadeISS aux = TecnospeedUtil.ExigibilidadeISS.get(servicoBean.getExigibilidadeIss().toString());
				if (aux != null )
					comboExigibilidadeISS.setSelectedItem(aux);
				else
					comboExigibilidadeISS.setSelectedIndex(-1);
			} else
				comboExigibilidadeISS.setSelectedIndex(-1);
			if (servicoBean.getTipoTributacao() != null) {
				TecnospeedUtil.Tributacao aux = TecnospeedUtil.Tributacao.get(servicoBean.getTipoTributacao());
				if (aux != null )
					comboTributacao.setSelectedItem(aux);
				else
					comboTributacao.setSelectedIndex(-1);
			} else
				comboTributacao.setSelectedIndex(-1);
			// Tipo de serviço is restored only in this branch. A blank stored value skips the
			// setter and leaves the combo's current selection unchanged.
			if (!Funcoes.textoVazio(servicoBean.getTipoServico())) {
				TipoServico tipoServico = TipoServico.codigoToTipoServico(servicoBean
						.getTipoServico());
				comboTipoServico.setSelectedItem(tipoServico);				
			}
			

		}
		textCodigoTributacaoMunicipio.setText(servicoBean.getCodigoTributacaoMunicipio());
		textItemListaServico.setText(servicoBean.getItemLista());
		// A null deduction percentage is shown as 100, matching the default that getBeanPreenchido
		// saves for a blank field.
		if (servicoBean.getPercentualDeduzir() != null) {
			textPercentual.setText(Funcoes.formataDecimal(servicoBean.getPercentualDeduzir().doubleValue()));
		} else {
			textPercentual.setText(Funcoes.formataDecimal(100.0));
		}
		if (servicoBean.getPercentualIbpt() != null) {
			textPercentualIbtp.setText(Funcoes.formataDecimal(servicoBean.getPercentualIbpt().doubleValue()));			
		}
		
		// Rows are grouped by tax name, and a row whose key already exists is appended with
		// ArraysUtil.concatenar. For example, ISS 0-1000, ISS 1000-5000 and PIS give ISS two
		// Registros and PIS one. Rows are added to whatever impostos already holds, since only
		// limparCampos empties it.
		ArrayList <ServicoImpostoBean> listaServicos = servicoBean.getImpostos();
		if (listaServicos != null) {
			for (int i = 0; i < listaServicos.size(); i++) {
				ServicoImpostoBean aux = listaServicos.get(i);
				Registro r = new Registro();
				r.setValor("valorinicial", aux.getValorInicial());
				r.setValor("valorfinal", aux.getValorFinal());
				r.setValor("percentual", aux.getValorAplicar());
				String key = aux.getImposto();
				if (impostos.get(key) != null) {
					Registro[] reg = impostos.get(key);
					impostos.put(key, ArraysUtil.concatenar(reg, new Registro[]{r}));
				} else {
					impostos.put(aux.getImposto(), new Registro[]{r});
				}
			}
		}
		
		checkEnviaDeducaoNfe.setSelected(servicoBean.getEnviaDeducaoNfe());
		
		textCodigo.setEnabled(false);
	}

	/**
	 * Checks run in order, and the first failure shows a warning, focuses a field and returns
	 * false. Combos are required only while enabled, so empty disabled combos never block a save.
	 */
	public boolean validaCampos() {
		if (Funcoes.textoVazio(textDescricao.getText())) {
			return false;
		}		
		if (comboTipoServico.isEnabled() && (comboTipoServico.getSelectedIndex() == -1)) {
			Funcoes.mensagem(this, "Tipo do Serviço não selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboTipoServico);
			return false;
		}
		if (comboExigibilidadeISS.isEnabled() && (comboExigibilidadeISS.getSelectedIndex() == -1)) {
			Funcoes.mensagem(this, "Exigibilidade ISS não selecionada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboExigibilidadeISS);
			return false;
		}
		if (getStatus() == 3 && Funcoes.textoVazio(textCodigo)) {
			Funcoes.mensagem(this, "Campo código não preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigo);
			return false;
		}
		if (Funcoes.textoVazio(textDescricao)) {
			Funcoes.mensagem(this, "Campo descrição não preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigo);
			return false;
		}
		
		// A blank percentage is refilled with 100 and selected so the user can confirm or
		// overwrite it. Over 100 is rejected the same way, while exactly 100 passes; for example,
		// "150" is reset to "100" and false is returned.
		if (Funcoes.textoVazio(textPercentual)) {
			Funcoes.mensagem(this, "O percentual a deduzir deve ser informado.", Funcoes.MENSAGEM_AVISO);
			textPercentual.setText("100");
			textPercentual.selectAll();
			ScreenUtil.requisitarFoco(textPercentual);
			return false;
		} else {
			Double valor = Double.parseDouble(Funcoes.limpaDecimal(textPercentual.getText())); 
			if (valor > 100.0) {
				Funcoes.mensagem(this, "O percentual a deduzir não pode ultrapassar 100%.", Funcoes.MENSAGEM_AVISO);
				textPercentual.setText("100");
				textPercentual.selectAll();
				ScreenUtil.requisitarFoco(textPercentual);
				return false;
			}
		}
		// IBPT is checked only when filled in, and only for exceeding 100.
		if (!Funcoes.textoVazio(Funcoes.limpaDecimal(textPercentualIbtp.getText()))) {
			Double valor = Double.parseDouble(Funcoes.limpaDecimal(textPercentualIbtp.getText())); 
			if (valor > 100.0) {
				Funcoes.mensagem(this, "O percentual Ibtp não pode ultrapassar 100%.", Funcoes.MENSAGEM_AVISO);
				textPercentualIbtp.setText("100");
				textPercentualIbtp.selectAll();
				ScreenUtil.requisitarFoco(textPercentualIbtp);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Insert, edit and delete each have their own module code next to the base module code. The
	 * Impostos button is shown only when Acesso grants ACESSO_IMPOSTOS.
	 */
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());		
		setModuloInsere(Long.parseLong("0600300601"));
		setModuloEdita(Long.parseLong("0600300602"));
		setModuloApaga(Long.parseLong("0600300603"));
		buttonImpostos.setVisible(Acesso.getAcesso(Long.parseLong(ACESSO_IMPOSTOS)));
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0600300600");
	}

	@Override
	public void editar() {
		super.editar();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	/**
	 * New records start with the NFSe deduction option checked, while limparCampos leaves it
	 * unchecked.
	 */
	@Override
	public void novo() {
		super.novo();
		checkEnviaDeducaoNfe.setSelected(true);
		ScreenUtil.requisitarFoco(textDescricao);
	}


	/**
	 * Saves only after validaCampos passes. Mode 0 is sent when the status is 2 and 1 otherwise,
	 * and getCopiaFiliais tells the service which filiais receive a copy. The pending SQL is
	 * archived only after the write and the code read-back succeed.
	 */
	@Override
	public void salvar(boolean limparCampos) {
		if (validaCampos()) {
			AbstractThreadBean bean = getBeanPreenchido();
			if (bean != null) {
				try {
					service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao, getCopiaFiliais());
					retornoParaPesquisa = ((ServicoBean) bean).getCodigo().toString();
					Conexao.arquivaSQL();
					// When asked, the form is reset to status 1 and the field states are
					// recomputed for that status.
					if (limparCampos) {
						limparCampos();
						setStatus(1);
						controlaCampos();
					}
				} catch (Exception e) {
					// The rollback's own exception is swallowed so the message shown is the
					// original save error.
					try {
						Conexao.anulaSQL();
					} catch (Exception e1) {
					}
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				}
			}
		}
	}


	/**
	 * Lets a caller pick up the code of the record just saved; it is empty if nothing was saved
	 * yet.
	 */
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}
	
	/**
	 * Key column name that pairs with getRetornoParaPesquisa.
	 */
	public String getCampoRetornoParaPesquisa() {
		return "svc_codigo";
	}
}
