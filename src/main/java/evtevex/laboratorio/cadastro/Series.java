/*
 * Provides the Swing form for registering fiscal series: a short code, a description, print flags
 * and two note-print models, one for legal entities and one for individuals. The inherited form
 * drives the flow through the overrides here: controlaCampos enables inputs by status, pesquisar
 * and preencherCampos load a record, and validaCampos, getBeanPreenchido and salvar write one.
 * Leaving the code field normalizes the typed code and, if that series already exists for the
 * default branch, loads it for editing. The two model strings live only in fields, are edited
 * through modal editors opened from popup menus, and are copied into the bean when saving.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.relatorio.Editor;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.matricial.EditorRelatorio;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Registers itself as the listener for both model buttons and all four popup items, so every click
 * on them arrives in actionPerformed.
 */
public class Series extends FrmCadPadraoBean implements ActionListener
{
	private JLabel labelCodigo = new JLabel("C\u00f3digo:");
	private JLabel labelDescricao = new JLabel("Descri\u00e7\u00e3o:");
	private JCheckBox checkImprimirNota = new JCheckBox("Imprimir Nota");
	private JCheckBox checkRelacionarNfse = new JCheckBox("N\u00e3o gerar NFSe");
	private JCheckBox checkSolicitarRps = new JCheckBox("Solicitar RPS");
	private TTextField textCodigo = new TTextField(2, TTextField.TEXTO);
	private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
	/**
	 * Both combos offer the same two labels from Tipos.tipoLayoutImpressao for "C" and "D";
	 * getTipoImpressao turns the chosen label back into its letter and preencherCampos turns a
	 * stored letter back into its label.
	 */
	private JComboBox comboTipoNota = new JComboBox(new String[]{Tipos.tipoLayoutImpressao("C"), Tipos.tipoLayoutImpressao("D")});
	private JComboBox comboTipoNotaCpf = new JComboBox(new String[]{Tipos.tipoLayoutImpressao("C"), Tipos.tipoLayoutImpressao("D")});
	/**
	 * Each button only opens its popup menu; the real work runs from the menu items below.
	 */
	private JButton buttonNota = ComponenteFactory.novoJButton("Modelo Nota", this);
	private JButton buttonNotaCpf = ComponenteFactory.novoJButton("Modelo Nota", this);
	private JPopupMenu menu = new JPopupMenu("");
	private JPopupMenu menuCpf = new JPopupMenu("");
	private JMenuItem menuNovo = ComponenteFactory.novoJMenuItem(menu, "Novo/Alterar", this);
	private JMenuItem menuCopiar = ComponenteFactory.novoJMenuItem(menu, "Copiar modelo", this);
	private JMenuItem menuNovoCpf = ComponenteFactory.novoJMenuItem(menuCpf, "Novo/Alterar", this);
	private JMenuItem menuCopiarCpf = ComponenteFactory.novoJMenuItem(menuCpf, "Copiar modelo", this);

	/**
	 * Holds the model text returned by the editors; no widget shows it, so limparCampos,
	 * preencherCampos and the editor dialogs are the only places it changes.
	 */
	private String modeloNota = "";
	private String modeloNotaCpf = "";   
	
	/**
	 * Set to the saved code after a successful save and handed out by getRetornoParaPesquisa.
	 */
	String retornoParaPesquisa = "";

	public Series()
	{
		super();
		setName("Series");
		setLabelDescricao("Cadastro de s\u00e9ries");
		setLabelFormulario("Cadastro de s\u00e9ries fiscais");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_serie.jpg"));

		Dimension d;
		
		// textCodigo
		textCodigo.setSize(d = new Dimension(60, 20));
		textCodigo.setName("textCodigo");
		textCodigo.setPreferredSize(d);
		textCodigo.setMinimumSize(d);
		textCodigo.setMaximumSize(d);
		// When the code field loses focus with text, accents are removed, every character outside
		// ASCII letters and digits is dropped (for example "A-1" becomes "A1"), and the cleaned
		// code is looked up so an existing series opens for editing.
		textCodigo.addFocusListener(
			new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					if (!Funcoes.textoVazio(textCodigo.getText()))
					{
						textCodigo.setText(verificaCodigoSerie(StringUtil.removerAcentos(textCodigo.getText())));
						verificaSerie();
					}
				}
			});
		
		// - textDescricao
		textDescricao.setSize(d = new Dimension(300, 20));
		textDescricao.setName("textDescricao");
		textDescricao.setPreferredSize(d);
		textDescricao.setMinimumSize(d);
		textDescricao.setMaximumSize(d);
				
		// Labels sit in column 0 and inputs in column 1; each block below moves down one row with
		// gridy++ and resets gridx.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1,1,1,1);
		painelCentral.add(labelCodigo, c);
		c.gridx++;
		painelCentral.add(textCodigo, c);
		
		c.gridy++;
		
		c.gridx = 0;
		painelCentral.add(labelDescricao, c);
		c.gridx++;
		painelCentral.add(textDescricao, c);
		
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(new JLabel("Nota P. Jur\u00eddica:"), c);
		c.gridx++;
		
		comboTipoNota.setPreferredSize(new Dimension(200, 20));
		comboTipoNota.setName("comboTipoNota");
		buttonNota.setPreferredSize(new Dimension(100, 20));
		buttonNota.setName("buttonNota");
		// The combo and its button share one cell through a flow-layout panel, so they stay side
		// by side in column 1.
		painelCentral.add(ComponenteFactory.novoJPanelFlowLayout(0, 0, 0, new Component[]{comboTipoNota, buttonNota}), c);
		
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(new JLabel("Nota P. Fis\u00edca:"), c);
		c.gridx++;
		
		comboTipoNotaCpf.setPreferredSize(new Dimension(200, 20));
		comboTipoNotaCpf.setName("comboTipoNotaCpf");
		buttonNotaCpf.setPreferredSize(new Dimension(100, 20));
		buttonNotaCpf.setName("buttonNotaCpf");
		painelCentral.add(ComponenteFactory.novoJPanelFlowLayout(0, 0, 0, new Component[]{comboTipoNotaCpf, buttonNotaCpf}), c);

		// The three check boxes take column 1 with no label, lining up under the inputs.
		c.gridy++;
		c.gridx = 1;
		painelCentral.add(checkImprimirNota, c);
		checkImprimirNota.setName("checkImprimirNota");

		c.gridy++;
		c.gridx = 1;
		painelCentral.add(checkRelacionarNfse, c);
		checkRelacionarNfse.setName("checkRelacionarNfse");
		
		c.gridy++;
		c.gridx = 1;
		painelCentral.add(checkSolicitarRps, c);
		checkSolicitarRps.setName("checkSolicitarRps");
		
		// An empty panel spanning three columns with weight 1 in both directions soaks up the
		// spare space, keeping the rows packed at the top left.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);
		
		// Upper case follows the general parameter for the whole form, but the code field is
		// forced to upper case afterwards whatever the parameter says.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		textCodigo.setUpperCase(true);
		// The service must exist before pesquisar, verificaSerie and salvar run, since all of them
		// go through it.
		service = new SeriesService();
		controlaCampos();
	}

	/** Implementação do método controlaCampos da classe pai
	 * 
	 */
	protected void controlaCampos()
	{
		// Each input is enabled only when the status is 2 or 3; any other status leaves the whole
		// form read-only.
		textCodigo.setEnabled(getStatus() == 3 || getStatus() == 2);
		textDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkImprimirNota.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkRelacionarNfse.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkSolicitarRps.setEnabled(getStatus() == 3 || getStatus() == 2);
		comboTipoNota.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonNota.setEnabled(getStatus() == 3 || getStatus() == 2);
		comboTipoNotaCpf.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonNotaCpf.setEnabled(getStatus() == 3 || getStatus() == 2);
	}
	
	/** Implementação do método getBeanPreenchido da classe pai
	 * 
	 * @return AbstractThreadBean
	 */
	protected AbstractThreadBean getBeanPreenchido()
	{
		SeriesBean bean = new SeriesBean();
		FilialVO filial = new FilialVO();
		// Integer.parseInt throws NumberFormatException if the default branch code is not numeric,
		// so no bean is built in that case.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		bean.setCodigo(textCodigo.getText());
		bean.setFilial(filial);
		bean.setDescricao(textDescricao.getText());
		bean.setImprimirNota(checkImprimirNota.isSelected());
		// getSelectedItem is never null here because both combos are built with two items and
		// nothing removes them.
		bean.setTipoModeloNota(getTipoImpressao(comboTipoNota.getSelectedItem().toString()));
		bean.setModeloNota(modeloNota);
		bean.setTipoModeloNotaCpf(getTipoImpressao(comboTipoNotaCpf.getSelectedItem().toString()));
		bean.setModeloNotaCpf(modeloNotaCpf);
		bean.setSolicitarRps(checkSolicitarRps.isSelected());
		
		// com NFS-e configurada, zera o último número de RPS quando o status é 2
		boolean isNFSe = !Funcoes.textoVazio(ParametrosGerais.getIpWsNfse()) && !Funcoes.textoVazio(ParametrosGerais.getPortaWsNfse());  
		if (getStatus() == 2 && isNFSe)
			bean.setNumeroRps(0);

		return bean;
	}

	/** Obtém o tipo de impressão escolhido
	 * @param tipoSelecionado
	 * @return String
	 */
	private String getTipoImpressao(String tipoSelecionado)
	{
		// Any label other than the one for "D" maps to "C", so "C" is the fallback.
		if (tipoSelecionado.equals(Tipos.tipoLayoutImpressao("D")))
			return "D";
		else
			return "C";
	}
	
	/** Verifica se a preferência copiar para todas as filiais está setada
	 * 
	 * @return String
	 */
	protected String getCopiaFiliais()
	{
		return ParametrosGerais.getCopiaSeries();
	}
	
	/** Implementação do método limparCampos da classe pai
	 */	
	protected void limparCampos()
	{
		textCodigo.setText("");
		textDescricao.setText("");
		checkImprimirNota.setSelected(false);
		checkRelacionarNfse.setSelected(false);
		checkSolicitarRps.setSelected(false);
		modeloNota = "";
		modeloNotaCpf = "";
	}
	
	/** Implementação do método pesquisar da classe pai
	 * 
	 * @return AbstractThreadBean
	 */
	protected AbstractThreadBean pesquisar()
	{
		try
		{
			// A null result means the search closed without a choice, and pesquisar then returns
			// null as well.
			AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new SeriesVO(), "Pesquisando series ", false);
			if (vo == null) return null;
			else
			{
				return (SeriesBean)service.voToBean((SeriesVO)vo, SeriesBean.class);
			}
		}
		catch (Exception e)
		{
			// Any failure in the search or the VO-to-bean conversion is shown to the user and ends
			// in a null return, the same as an empty search.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Series:135");
			return null;
		}		
	}
	
	/** Implementação do método preencherCampos da classe pai
	 * 
	 * @param bean
	 */
	protected void preencherCampos(AbstractThreadBean bean)
	{
		SeriesBean seriesBean = (SeriesBean)bean;
		textCodigo.setText(seriesBean.getCodigo());
		textDescricao.setText(seriesBean.getDescricao());
		checkImprimirNota.setSelected(seriesBean.getImprimirNota());
		modeloNota = seriesBean.getModeloNota();
		modeloNotaCpf = seriesBean.getModeloNotaCpf();
		comboTipoNota.setSelectedItem(Tipos.tipoLayoutImpressao(seriesBean.getTipoModeloNota()));
		comboTipoNotaCpf.setSelectedItem(Tipos.tipoLayoutImpressao(seriesBean.getTipoModeloNotaCpf()));
		// The code is locked once a record is loaded, so the key of an existing series cannot be
		// changed from this form.
		textCodigo.setEnabled(false);
		//não pode gerar nota fiscal eletrônica
		checkRelacionarNfse.setSelected(!SeriesService.podeGerarNotaFiscalEletronica(seriesBean.getFilial().getCodigo(), seriesBean.getCodigo()));
		checkSolicitarRps.setSelected(seriesBean.getSolicitarRps());
	}
	
	/** Implementação do método validaCampos da classe pai 
	 * 
	 * @return boolean
	 */
	public boolean validaCampos()
	{
		// The code is checked before the description, so when both are empty only the code warning
		// appears and focus goes to the code field.
		if (!Funcoes.textoVazio(textCodigo.getText()) && !Funcoes.textoVazio(textDescricao.getText()))
		{
			return true;
		}
		else
		{
			if (Funcoes.textoVazio(textCodigo.getText()))
			{
				Funcoes.mensagem(this, "Campo c\u00f3digo n\u00e3o preenchido", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textCodigo);
				return false;
			}
			else if (Funcoes.textoVazio(textDescricao.getText()))
			{				
				Funcoes.mensagem(this, "Campo descri\u00e7\u00e3o n\u00e3o preenchida", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDescricao);
				return false;
			}
		}
		// Reached only in theory, since in the else branch one of the two fields is empty and one
		// of the inner branches has already returned.
		return false;
	}

	/** método para definir acessos de acordo com o código */	
	public void defineAcessos()
	{		
		// The string codes are parsed as longs, so the leading zero is lost: "0600300301" becomes
		// 600300301.
		setModuloAcesso(Series.getModuloAcesso());
		setModuloInsere(Long.parseLong("0600300301"));
		setModuloEdita(Long.parseLong("0600300302"));
		setModuloApaga(Long.parseLong("0600300303"));
	}
	
	/** Modulo de acesso ao cadastro
	 * 
	 * @return long
	 */
	public static long getModuloAcesso()
	{ 
		return Long.parseLong("0600300300");
	}

	/** Implementa o método editar da classe Pai */
	public void editar()
	{
		// After the parent switches to edit mode, focus goes to the description because the code
		// of a loaded series stays locked.
		super.editar();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	/** Implementa o método novo da classe Pai */
	public void novo()
	{
		super.novo();
		ScreenUtil.requisitarFoco(textCodigo);
	}

	/** Verifica se uma série existe no sistema, se existir preenche os campos com as informações
	 */
	private void verificaSerie()
	{
		try
		{
			// Looks the code up for the default branch; a null result means the code is new, so
			// the form is left as typed.
			AbstractThreadBean serie = ((SeriesService)service).get(Variaveis.filialPadrao, textCodigo.getText());
			if (serie == null) 
			{
				return;
			}

			preencherCampos(serie);			
			// controlaCampos enables the code field again for status 3, so it has to be disabled
			// once more after that call.
			setStatus(3);
			controlaCampos();
			ScreenUtil.requisitarFoco(textDescricao);
			textCodigo.setEnabled(false);			
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Series:200");
		}
	}
	
	/** Verifica o código da série preenchida
	 * 
	 * @param serie
	 * @return String
	 */
	private String verificaCodigoSerie(String serie)
	{
		StringBuilder retorno = new StringBuilder();
		char[] cSerie = serie.toCharArray();
		for (char c : cSerie)
		{
			// Each character is tested on its own against a one-character class, keeping only
			// ASCII letters and digits in their original order.
			if (String.valueOf(c).matches("[a-zA-Z0-9]"))
				retorno.append(c);
			else
				retorno.append("");
		}
		
		return retorno.toString();
	}

	/**
	 * The two if chains are separate, so each event is checked against both; every source matches
	 * at most one branch.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == buttonNota)
		{
			// The popup opens just below the button, using coordinates in the button's parent,
			// where the button's own position is measured.
			menu.show(buttonNota.getParent(), buttonNota.getX(), buttonNota.getY() + buttonNota.getHeight());
		}
		else if (e.getSource() == buttonNotaCpf)
		{
			menuCpf.show(buttonNotaCpf.getParent(), buttonNotaCpf.getX(), buttonNotaCpf.getY() + buttonNotaCpf.getHeight());
		}
		else if (e.getSource() == menuCopiar)
		{
			copiarNota();
		}
		else if (e.getSource() == menuNovo)
		{
			novaNota();
		}
		
		if (e.getSource() == menuCopiarCpf)
		{
			copiarNota();
		}
		else if (e.getSource() == menuNovoCpf)
		{
			novaNotaCpf();
		}
	}

	private void copiarNota()
	{
	}

	/** Criar um novo modelo de nota ou editar um existente.
	 */
	private void novaNota()
	{
		// The model letter picks the editor: the "D" label opens EditorRelatorio with header and
		// footer text, any other label opens Editor with attributes; both receive the current
		// model and the fields for outgoing notes.
		String tipoImpressao = comboTipoNota.getSelectedItem().toString();
		if (tipoImpressao.equals(Tipos.tipoLayoutImpressao("D")))
		{
			EditorRelatorio editorRelatorio = new EditorRelatorio((Frame)getTopLevelAncestor(), "Configurando nota fiscal de sa\u00edda", true);
			editorRelatorio.setCampoDoBanco(Impressao.CAMPOS_NOTA_FISCAL_SAIDA);
			editorRelatorio.setCabecalhoRodape(modeloNota);
			editorRelatorio.setVisible(true);
			// The model changes only when the dialog is confirmed, so cancelling keeps the earlier
			// text.
			if (editorRelatorio.ok())
				modeloNota = editorRelatorio.getCabecalhoRodape();
			editorRelatorio = null;
		}
		else
		{
			Editor relatorio = new Editor((JFrame)getTopLevelAncestor(), "Configurando nota fiscal de sa\u00edda", true);
			relatorio.setCamposDoBanco(Impressao.CAMPOS_NOTA_FISCAL_SAIDA);
			relatorio.setAtributos(modeloNota);
			relatorio.setVisible(true);
			if (relatorio.ok())
				modeloNota = relatorio.getAtributos();
			relatorio = null;
		}
	}
	
	/** Criar um novo modelo de nota (pessoa físca) ou editar um existente.
	 */
	private void novaNotaCpf()
	{
		// Same flow as novaNota, but for the individual-person combo and model, with the field
		// list for notes to individuals.
		String tipoImpressao = comboTipoNotaCpf.getSelectedItem().toString();
		if (tipoImpressao.equals(Tipos.tipoLayoutImpressao("D")))
		{
			EditorRelatorio editorRelatorio = new EditorRelatorio((Frame)getTopLevelAncestor(), "Configurando nota fiscal de sa\u00edda para pessoa f\u00edsica", true);
			editorRelatorio.setCampoDoBanco(Impressao.CAMPOS_NOTA_FISCAL_PESSOA_FISICA);
			editorRelatorio.setCabecalhoRodape(modeloNotaCpf);
			editorRelatorio.setVisible(true);
			if (editorRelatorio.ok())
				modeloNotaCpf = editorRelatorio.getCabecalhoRodape();					
			editorRelatorio = null;
		}
		else
		{
			Editor relatorio = new Editor((JFrame)getTopLevelAncestor(), "Configurando nota fiscal de sa\u00edda para pessoa f\u00edsica", true);
			relatorio.setCamposDoBanco(Impressao.CAMPOS_NOTA_FISCAL_PESSOA_FISICA);
			relatorio.setAtributos(modeloNotaCpf);
			relatorio.setVisible(true);
			if (relatorio.ok())
			{				
				modeloNotaCpf = relatorio.getAtributos();	
			}				
			relatorio = null;
		}		
	}
	
	/** Salva a série e atualiza a relação com NFS-e nas filiais
	 */
	public void salvar()
	{
	    // Nothing is written unless validation passes and a bean is built; the two writes below
	    // share one transaction that is committed or rolled back as a unit.
	    if (validaCampos()) 
	    	 
	      { 
		      AbstractThreadBean bean = getBeanPreenchido();
		      if (bean != null) 		    	  	    	 
		      { 
				try 
				{		 
					SeriesService ts = new SeriesService();
	                // The second argument is 0 when the status is 2 and 1 otherwise; the copy
	                // preference decides which other branches receive the series.
	                ts.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());

	                // The branch list comes from the "filiais" value of the copy preference, split
	                // on commas, with the default branch added at the end; for example "1,3" and
	                // default branch "2" give ["1","3","2"], and an empty preference gives just
	                // ["2"].
	                String[] codigosFiliais = !Funcoes.textoVazio(getCopiaFiliais())?StringUtil.getValor(getCopiaFiliais(), "filiais").split(","):new String[0];
	                if(codigosFiliais == null || codigosFiliais.length == 0) {
	                	codigosFiliais = new String[] {Variaveis.filialPadrao};
	                }
	                else {
	                	codigosFiliais = ArraysUtil.concatenar(codigosFiliais, new String[] {Variaveis.filialPadrao});
	                }
	                // Writes the "Não gerar NFSe" choice for every branch in the list, matching
	                // the branches that just received the series.
	                SeriesService.atualizaRelacionarNfseSemCommit(codigosFiliais, Variaveis.filialPadrao, ((SeriesBean)bean).getCodigo(), checkRelacionarNfse.isSelected());
	                
	                // manter o retornoParaPesquisa
					retornoParaPesquisa = ((SeriesBean)bean).getCodigo();
	                
	                // Commits only after both writes succeed; an exception in either one skips
	                // this line and rolls both back in the catch block.
	                Conexao.arquivaSQL(); 
			
	                // After a successful save the form is cleared and set to status 1, which
	                // disables every input through controlaCampos.
	                limparCampos();
	                setStatus(1); 
	                controlaCampos(); 			
			}				
			catch (Exception e) 
			{
				try {
					// A rollback failure is only printed, so the save error message below still
					// reaches the user.
					Conexao.anulaSQL();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), "N\u00e3o foi poss\u00edvel salvar s\u00e9rie fiscal.\n"+e.getMessage(), e.getStackTrace()); 
			} 
		}
	   }
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		// Names the column that goes with the code in retornoParaPesquisa when the saved series is
		// handed back to a search.
		return "ser_codigo";
	}
}
