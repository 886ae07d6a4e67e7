/*
 * Modal Swing dialog that edits the web publishing settings of one branch: codes, site, e-mail,
 * message phrases, display and sending checkboxes, plus sub-dialogs for the signature image,
 * grouped branches, debtor exceptions and branch access lists. The caller builds it with a branch,
 * fills it through the setters, shows it, and then reads ok() and the getters once setVisible
 * returns. actionPerformed dispatches on the event source: some checkboxes update other controls
 * or keep text, pdf and stand-alone result sending apart, and any other source ends in validation
 * and closing. Values from sub-dialogs are stored in fields only when that sub-dialog reports OK,
 * so cancelling one leaves the earlier value in place.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.model.vo.cadastro.FilialAcessoROLVO;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfiguradorDadosWeb extends JDialog implements ActionListener
{
	/**
	 * Null layout, so every child of this panel shows only because montaTela gives it explicit
	 * bounds; a new control added here needs its own setBounds call.
	 */
	JPanel panelCentral=new JPanel(null);
	JPanel panelBotoes=new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton buttonSalvar = ComponenteFactory.novoJButton("OK",'O',this,null,null);
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar",'C',this,null,null);
	private static String OK = "OK";
	private static String CANCELADO = "CANCELADO";
	private JLabel labelBase = new JLabel("Código:");
	private JLabel labelSite = new JLabel("Site:");
	private JLabel labelEmail = new JLabel("E-mail:");
	private JLabel labelIncompleto = new JLabel("Incompletos:");
	private JLabel labelProibido = new JLabel("Proibido:");
	private JLabel labelResponsavel = new JLabel("Responsável:");
	private JLabel labelDevedor = new JLabel("Devedor:");
	private JLabel labelQtdePagina = new JLabel("Qtde. Página:");
	private TTextField txtBase = new TTextField(10);
	private TTextField txtSite = new TTextField(100);
	private TTextField txtEmail = new TTextField(100);
	private TTextField txtFraseIncompleto = new TTextField(250);
	private TTextField txtFraseProibido = new TTextField(250);
	private TTextField txtFraseResponsavel = new TTextField(250);
	private TTextField txtFraseDevedor = new TTextField(250);
	private TTextField txtQtdePagina = new TTextField(3);
	@SuppressWarnings("deprecation")
	private JCheckBox checkDevedora=ComponenteFactory.novoJCheckBox("Visualizar requisições devedoras",this);
	private JCheckBox checkVerAssinado=new JCheckBox("Visualizar laudos sem assinatura");
	private JCheckBox checkCPF=new JCheckBox("Considerar C.P.F. para buscar paciente");
	private JCheckBox checkImprimir=new JCheckBox("Apresentar botão [Clique para imprimir]");
	@SuppressWarnings("deprecation")
	private JCheckBox checkAssinatura=ComponenteFactory.novoJCheckBox("Apresentar assinatura no rodapé do exame", this);
	private JCheckBox checkMensagem=ComponenteFactory.novoJCheckBox("Apresentar mensagens de convênio em Popup",null);
	private JCheckBox checkResultadoJanela=ComponenteFactory.novoJCheckBox("Apresentar resultados em janela separada",null);
	private JCheckBox checkCabecalhoConfigurado=ComponenteFactory.novoJCheckBox("Utilizar cabeçalho configurado",null);
	private JCheckBox checkResultadoTexto=ComponenteFactory.novoJCheckBox("Enviar o resultado texto para web", this);
	private JCheckBox checkResultadoStandAlone=ComponenteFactory.novoJCheckBox("Enviar o resultado através do Stand-alone", this);
	private JCheckBox checkResultadoPdf=ComponenteFactory.novoJCheckBox("Enviar o resultado como pdf para web", this);
	private JCheckBox checkAssinaturaExame=ComponenteFactory.novoJCheckBox("Utilizar assinatura padrão por exame", this);
	private JCheckBox checkEmailConvenio=new JCheckBox("Enviar e-mail para Convênio");
	private JCheckBox checkEmailDestino=new JCheckBox("Enviar e-mail para Destino");
	private JCheckBox checkEmailEntidade=new JCheckBox("Enviar e-mail para Entidade");
	private JCheckBox checkEmailMedico=new JCheckBox("Enviar e-mail para Médico");
	private JCheckBox checkEmailPaciente=new JCheckBox("Enviar e-mail para Paciente");
	private JCheckBox checkImagemConvenio=new JCheckBox("Imagem Convênio");
	private JCheckBox checkImagemDestino=new JCheckBox("Imagem Destino");
	private JButton buttonAssinatura = ComponenteFactory.novoJButton("Assinatura", 't', this, null, null, false);
	private JButton buttonFiliais = ComponenteFactory.novoJButton("Filiais",'F',this,null,null, true);
	private JButton buttonExcecoes = ComponenteFactory.novoJButton("Exceções",'\0',this,null,null, true);
	private JButton buttonAcessosFilial = ComponenteFactory.novoJButton("Acessos",'\0',this,null,null, true);
	/**
	 * Stays false unless the final branch of actionPerformed runs for the OK button, so closing
	 * with Cancel or the window frame reads as not confirmed.
	 */
	private boolean ok=false;
	/**
	 * Kept outside any control: only setAssinatura or a confirmed TelaAssinatura changes it, and
	 * getAssinatura returns it unchanged.
	 */
	private String imagemAssinatura="";
	/**
	 * Replaced only by setFiliais or by a FiliaisAgrupadas dialog closed with OK; the dialog
	 * receives the current value as its starting point.
	 */
	private String filiais="";
	private String filial;
	/**
	 * The five debtor exception flags are edited only through ExcecoesDevedor, whose button is
	 * visible only while checkDevedora is unselected.
	 */
	private boolean excecaoPaciente=false;
	private boolean excecaoConvenio=false;
	private boolean excecaoMedico=false;
	private boolean excecaoDestino=false;
	private boolean excecaoEntidade=false;
	/**
	 * Both access lists and the flag below are handed to ConfiguradorAcessoFilialWeb and replaced
	 * by the lists it returns on OK, so callers should read them through the getters after the
	 * dialog closes rather than keep the lists they passed in.
	 */
	private ArrayList<FilialAcessoROLVO> listaAcessos = new ArrayList<FilialAcessoROLVO>();
	private ArrayList<FilialAcessoROLVO> listaAcessosTemporario = new ArrayList<FilialAcessoROLVO>();
	private boolean usarAcessosFilialPrincipal = false;

	/**
	 * The branch is kept only so the access configurator can be opened for it; all controls are
	 * built and placed before the caller gets the dialog, so setters can be called right away.
	 */
	public ConfiguradorDadosWeb(Frame owner, String filial)
	{
		super(owner,"Dados web");
		this.filial = filial;
		montaTela();
	}

	private void montaTela()
	{
		setLayout(new BorderLayout());
		// The size is set before setLocationRelativeTo so that centering on the owner uses the
		// final 690x420 size.
		setSize(690,420);
		setLocationRelativeTo(getParent());
		// Being modal, setVisible(true) blocks the caller until dispose runs in actionPerformed,
		// which is what lets callers read ok() straight after showing it.
		setModal(true);
		setResizable(false);

		add(panelCentral,BorderLayout.CENTER);
		add(panelBotoes,BorderLayout.SOUTH);

		// Starts hidden; setMostrarDevedora or a click on checkDevedora decides whether it
		// appears.
		buttonExcecoes.setVisible(false);

		panelBotoes.add(buttonAcessosFilial);
		panelBotoes.add(buttonExcecoes);
		panelBotoes.add(buttonFiliais);
		panelBotoes.add(buttonAssinatura);
		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);

		panelCentral.add(labelBase);
		panelCentral.add(labelSite);
		panelCentral.add(labelEmail);
		panelCentral.add(labelIncompleto);
		panelCentral.add(labelProibido);
		panelCentral.add(labelResponsavel);
		panelCentral.add(labelDevedor);
		panelCentral.add(labelQtdePagina);
		panelCentral.add(txtBase);
		panelCentral.add(txtSite);
		panelCentral.add(txtEmail);
		panelCentral.add(txtFraseIncompleto);
		panelCentral.add(txtFraseProibido);
		panelCentral.add(txtFraseResponsavel);
		panelCentral.add(txtFraseDevedor);
		panelCentral.add(txtQtdePagina);
		panelCentral.add(checkEmailConvenio);
		panelCentral.add(checkEmailDestino);
		panelCentral.add(checkEmailEntidade);
		panelCentral.add(checkEmailMedico);
		panelCentral.add(checkEmailPaciente);
		panelCentral.add(checkDevedora);
		panelCentral.add(checkVerAssinado);
		panelCentral.add(checkCPF);
		panelCentral.add(checkImprimir);
		panelCentral.add(checkAssinatura);
		panelCentral.add(checkMensagem);
		panelCentral.add(checkResultadoJanela);
		panelCentral.add(checkCabecalhoConfigurado);
		panelCentral.add(checkResultadoTexto);
		panelCentral.add(checkResultadoStandAlone);
		panelCentral.add(checkResultadoPdf);
		panelCentral.add(checkAssinaturaExame);
		panelCentral.add(checkImagemConvenio);
		panelCentral.add(checkImagemDestino);

		// Text rows step 21 pixels apart with labels at x=5 and fields at x=95; e.g. Site at y=33
		// and E-mail at y=54.
		labelBase.setBounds(new Rectangle(5,14, 90, 14));
		txtBase.setBounds(new Rectangle(95, 12, 100, 20));
		labelSite.setBounds(new Rectangle(5,35, 90, 14));
		txtSite.setBounds(new Rectangle(95, 33, 590, 20));
		labelEmail.setBounds(new Rectangle(5,56, 90, 14));
		txtEmail.setBounds(new Rectangle(95, 54, 590, 20));
		labelIncompleto.setBounds(new Rectangle(5,77, 90, 14));
		txtFraseIncompleto.setBounds(new Rectangle(95, 75, 590, 20));
		labelProibido.setBounds(new Rectangle(5,98, 90, 14));
		txtFraseProibido.setBounds(new Rectangle(95, 96, 590, 20));
		labelResponsavel.setBounds(new Rectangle(5,119, 90, 14));
		txtFraseResponsavel.setBounds(new Rectangle(95, 117, 590, 20));
		labelDevedor.setBounds(new Rectangle(5,140, 90, 14));
		txtFraseDevedor.setBounds(new Rectangle(95, 138, 590, 20));
		labelQtdePagina.setBounds(new Rectangle(5,159, 90, 14));
		txtQtdePagina.setBounds(new Rectangle(95, 159, 50, 20));
		// Checkboxes form two columns, x=92 and x=410, each stepping 16 pixels; the left column
		// runs from y=180 to 324 and the right from 180 to 308.
		checkDevedora.setBounds(new Rectangle(92,180,300,15));
		checkVerAssinado.setBounds(new Rectangle(92,196,300,15));
		checkCPF.setBounds(new Rectangle(92,212,300,15));
		checkImprimir.setBounds(new Rectangle(92,228,300,15));
		checkAssinatura.setBounds(new Rectangle(92,244,310,15));
		checkMensagem.setBounds(new Rectangle(92,260,315,15));
		checkResultadoJanela.setBounds(new Rectangle(92,276, 300,15));
		checkCabecalhoConfigurado.setBounds(new Rectangle(92,292, 300,15));
		checkResultadoTexto.setBounds(new Rectangle(92,308, 300,15));
		checkResultadoStandAlone.setBounds(new Rectangle(92,324, 300,15));
		checkResultadoPdf.setBounds(new Rectangle(410,180, 300,15));
		checkAssinaturaExame.setBounds(new Rectangle(410,196, 300,15));
		checkEmailConvenio.setBounds(new Rectangle(410,212, 230,15));
		checkEmailDestino.setBounds(new Rectangle(410,228, 200,15));
		checkEmailEntidade.setBounds(new Rectangle(410,244, 200,15));
		checkEmailMedico.setBounds(new Rectangle(410,260, 200,15));
		checkEmailPaciente.setBounds(new Rectangle(410,276, 200,15));
		checkImagemConvenio.setBounds(new Rectangle(410,292, 200,15));
		checkImagemDestino.setBounds(new Rectangle(410,308, 200,15));

		// The base code cannot be typed by the user, so it only ever holds what setBase put there.
		txtBase.setEnabled(false);

		// The general upper-case setting is applied to the whole panel first, and the two calls
		// below come after it so they are the last setting applied to the base and e-mail fields.
		Funcoes.defineUpperCase(panelCentral, ParametrosGerais.getUpperCase());
		txtBase.setUpperCase(false);
		txtEmail.setUpperCase(false);
	}

	/**
	 * A null from ExcecoesDevedor.novaInstancia skips everything, leaving the flags as they were.
	 */
	private void mostrarExcecoes()
	{
		ExcecoesDevedor ex=ExcecoesDevedor.novaInstancia(this);
		if (ex!=null)
		{
			// Argument order is paciente, medico, convenio, entidade, destino, the same order as
			// the public setExcecoes.
			ex.setExcecoes(excecaoPaciente, excecaoMedico, excecaoConvenio, excecaoEntidade, excecaoDestino);
			ex.setVisible(true);
			// The flags are read only when the sub-dialog was confirmed; on cancel the previous
			// five values stay.
			if (ex.getOK())
			{
				excecaoPaciente=ex.getExcecaoPaciente();
				excecaoMedico=ex.getExcecaoMedico();
				excecaoConvenio=ex.getExcecaoConvenio();
				excecaoEntidade = ex.getExcecaoEntidade();
				excecaoDestino=ex.getExcecaoDestino();
			}
		}
	}
	
	/**
	 * Lets the caller hide the grouped-branches button; it is visible by default otherwise as
	 * created.
	 */
	public void setPermitirConfigurarFiliais(boolean b)
	{
		buttonFiliais.setVisible(b);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==buttonAcessosFilial)
		{
			configurarListaAcessosFilial();
			
		} else if (e.getSource()==buttonExcecoes)
		{
			mostrarExcecoes();
		} else if (e.getSource()==checkDevedora)
		{
			// The exceptions button is shown only while debtor requests are not shown, mirroring
			// setMostrarDevedora.
			buttonExcecoes.setVisible(!checkDevedora.isSelected());
		} else if (e.getSource()==buttonAssinatura)
		{
			adicionarAssinatura();
		} else if (e.getSource()==buttonFiliais)
		{
			configurarFiliais();
		} else if (e.getSource()==checkAssinatura)
		{
			// Turning the signature off also turns off the per-exam signature, since the per-exam
			// option depends on it.
			buttonAssinatura.setEnabled(checkAssinatura.isSelected());
			if (!checkAssinatura.isSelected())
				checkAssinaturaExame.setSelected(false);

		} else if (e.getSource()==checkAssinaturaExame)
		{
			// Selecting the per-exam signature forces the footer signature on; unselecting it
			// leaves the footer signature as it is.
			if (checkAssinaturaExame.isSelected())
			{
				checkAssinatura.setSelected(true);
			}
		} else if (isResultadoPDF(e))
		{
			// Checkbox state has already changed when the action fires, so this clears the text
			// option if it is set, and then stand-alone is cleared regardless, keeping pdf and
			// stand-alone apart.
			validaConfiguracaoWebPDF();
			checkResultadoStandAlone.setSelected(false);
		} else if (isStandAlone(e))
		{
			// Symmetric to the pdf branch: text is cleared if set, then pdf is cleared every time,
			// whether stand-alone was just checked or unchecked.
			validaConfiguracaoStandAlone();
			checkResultadoPdf.setSelected(false);
		} else if (isResultadoTexto(e))
		{
			// Only this branch may clear pdf and stand-alone because of the text option; it relies
			// on isTipoResultadoPdfOuTexo.
			validaConfiguracaoWebTexto();

		} else if (validaCampos())
		{
			// Both OK and Cancel reach here; ok records which one it was, and dispose releases the
			// modal block in the caller.
			ok=e.getSource()==buttonSalvar;
			dispose();
		}
	}

	private boolean isResultadoPDF(ActionEvent e)
	{
		return (e.getSource()==checkResultadoPdf);
	}

	private boolean isResultadoTexto(ActionEvent e)
	{
		return (e.getSource()==checkResultadoTexto);
	}

	private boolean isStandAlone(ActionEvent e)
	{
		return (e.getSource()==checkResultadoStandAlone);
	}

	/**
	 * Called after a stand-alone click; if text sending is selected it warns and unselects text.
	 */
	private void validaConfiguracaoStandAlone()
	{
		if (isTipoResultadoTexto())
		{
			Funcoes.mensagem(this, "O resultado em texto não pode ser enviado em conjunto com o resultado pdf e/ou Stand-alone", Funcoes.MENSAGEM_AVISO);
			checkResultadoTexto.setSelected(false);
		}
	}

	/**
	 * Called after a text click; when the condition below holds it warns and clears both pdf and
	 * stand-alone, leaving text as the user set it.
	 */
	private void validaConfiguracaoWebTexto()
	{
		if (isTipoResultadoPdfOuTexo())
		{
			Funcoes.mensagem(this, "O resultado em texto não pode ser enviado em conjunto com o resultado pdf e/ou Stand-alone", Funcoes.MENSAGEM_AVISO);
			checkResultadoPdf.setSelected(false);
			checkResultadoStandAlone.setSelected(false);
		}
	}

	/**
	 * Called after a pdf click; a selected text option is warned about and unselected.
	 */
	private void validaConfiguracaoWebPDF()
	{
		if (isTipoResultadoTexto())
		{
			Funcoes.mensagem(this, "O resultado em pdf não pode ser enviado em conjunto com o resultado texto", Funcoes.MENSAGEM_AVISO);
			checkResultadoTexto.setSelected(false);
		}
	}

	private boolean isTipoResultadoTexto()
	{
		return checkResultadoTexto.isSelected();
	}

	/**
	 * True when stand-alone is selected, or when text and pdf are both selected; e.g. text on, pdf
	 * on, stand-alone off gives true, while text on, pdf off, stand-alone off gives false.
	 */
	private boolean isTipoResultadoPdfOuTexo()
	{
		return (checkResultadoTexto.isSelected() && checkResultadoPdf.isSelected()) || checkResultadoStandAlone.isSelected();
	}

	public void setAssinatura(String assinatura)
	{
		imagemAssinatura=assinatura;
	}

	public String getAssinatura()
	{
		return imagemAssinatura;
	}
	
	public String getFiliais()
	{
		return filiais;
	}
	
	private void configurarListaAcessosFilial()
	{
		// The configurator starts from the current lists and flag; the three values are swapped
		// for its results only after it returns with OK.
		ConfiguradorAcessoFilialWeb configurador = ConfiguradorAcessoFilialWeb.novaInstancia(this, filial);
		configurador.setUsuarios(listaAcessos);
		configurador.setUsuariosTemporario(listaAcessosTemporario);
		configurador.setUsarFilialPrincipal(usarAcessosFilialPrincipal);
		configurador.setVisible(true);
		if (configurador.getOK()) {
			listaAcessos = configurador.getUsuarios();
			listaAcessosTemporario = configurador.getUsuariosTemporario();
			usarAcessosFilialPrincipal = configurador.isUsarFilialPrincipal();
		}
	}
	
	/**
	 * Same pattern as the other sub-dialogs: the current string goes in, and a new one is kept
	 * only when isOK reports confirmation.
	 */
	private void configurarFiliais()
	{
		FiliaisAgrupadas f = new FiliaisAgrupadas(this);
		f.setFiliais(filiais);
		f.setVisible(true);
		if (f.isOK())
			filiais = f.getFiliais();
	}
	
	/**
	 * A null screen from novaInstancia leaves the current image; otherwise the image is shown for
	 * editing and replaced only on OK.
	 */
	private void adicionarAssinatura()
	{
		TelaAssinatura tela=TelaAssinatura.novaInstancia(this);
		if (tela!=null)
		{
			tela.setImagem(imagemAssinatura);
			tela.setVisible(true);
			if (tela.isOK())
			{
				imagemAssinatura = tela.getImagem();
			}
		}
	}
	
	/**
	 * A blank base code shows an error and puts the focus back on that field; the method returns
	 * true on every path.
	 */
	private boolean validaCampos()
	{
		
		if (Funcoes.textoVazio(txtBase.getText()))
		{
			Funcoes.mensagem(this,"Código da base não informado", Funcoes.MENSAGEM_ERRO);
			txtBase.selectAll();
			txtBase.grabFocus();
		}

		return true;
	}

	/**
	 * Meaningful only after the modal dialog has returned from setVisible; true only if it was
	 * closed with OK.
	 */
	public boolean ok()
	{
		return ok;
	}
	
	public ArrayList<FilialAcessoROLVO> getListaAcessos() 
	{
		return listaAcessos;
	}
	
	public void setListaAcessos(ArrayList<FilialAcessoROLVO> listaAcessos)
	{
		this.listaAcessos = listaAcessos;
	}
	
	public ArrayList<FilialAcessoROLVO> getListaAcessosTemporario() 
	{
		return listaAcessosTemporario;
	}
	
	public void setListaAcessosTemporario(ArrayList<FilialAcessoROLVO> listaAcessosTemporario)
	{
		this.listaAcessosTemporario = listaAcessosTemporario;
	}
	
	public boolean isUsarAcessosFilialPrincipal() 
	{
		return usarAcessosFilialPrincipal;
	}
	
	public void setUsarAcessosFilialPrincipal(boolean usarAcessosFilialPrincipal)
	{
		this.usarAcessosFilialPrincipal = usarAcessosFilialPrincipal;
	}
	
	/**
	 * Parameters arrive in paciente, medico, convenio, entidade, destino order, which differs from
	 * the order of the assignments below, so callers must follow the signature.
	 */
	public void setExcecoes(boolean paciente, boolean medico, boolean convenio, boolean entidade, boolean destino)
	{
		excecaoConvenio=convenio;
		excecaoPaciente=paciente;
		excecaoMedico=medico;
		excecaoDestino=destino;
		excecaoEntidade = entidade;
	}
	
	public boolean getExcecaoPaciente()
	{
		return excecaoPaciente;
	}
	
	public boolean getExcecaoMedico()
	{
		return excecaoMedico;
	}
	
	public boolean getExcecaoConvenio()
	{
		return excecaoConvenio;
	}
	
	public boolean getExcecaoDestino()
	{
		return excecaoDestino;
	}

	public boolean getExcecaoEntidade()
	{
		return excecaoEntidade;
	}
	
	public String getBase()
	{
		return txtBase.getText();
	}

	public String getFraseIncompleto()
	{
		return txtFraseIncompleto.getText();
	}

	public String getFraseDevedor()
	{
		return txtFraseDevedor.getText();
	}

	public String getFraseResponsavel()
	{
		return txtFraseResponsavel.getText();
	}

	public String getFraseProibido()
	{
		return txtFraseProibido.getText();
	}

	public String getEmail()
	{
		return txtEmail.getText();
	}

	public String getSite()
	{
		return txtSite.getText();
	}

	public boolean getMostrarDevedora()
	{
		return checkDevedora.isSelected();
	}

	public boolean getMostrarNaoAssinado()
	{
		return checkVerAssinado.isSelected();
	}

	public boolean getUsarCPF()
	{
		return checkCPF.isSelected();
	}

	public boolean getBotaoImprimir()
	{
		return checkImprimir.isSelected();
	}
	
	public boolean getMostrarAssinatura()
	{
		return checkAssinatura.isSelected();
	}
	
	public boolean getMensagemPopup()
	{
		return checkMensagem.isSelected();
	}
	
	public boolean getResultadoEmJanela()
	{
		return checkResultadoJanela.isSelected();
	}
	
	public boolean getCabecalhoConfigurado()
	{
		return checkCabecalhoConfigurado.isSelected();
	}

	public boolean getEnviarResultadoTexto()
	{
		return checkResultadoTexto.isSelected();
	}

	public boolean getResultadoStandAlone()
	{
		return checkResultadoStandAlone.isSelected();
	}

	public boolean getEnviarResultadoPdf()
	{
		return checkResultadoPdf.isSelected();
	}

	public boolean getAssinaturaExame()
	{
		return checkAssinaturaExame.isSelected();
	}

	public void setBase(String base)
	{
		txtBase.setText(base);
	}

	public void setFraseIncompleto(String frase)
	{
		txtFraseIncompleto.setText(frase);
	}

	public void setFraseDevedor(String frase)
	{
		txtFraseDevedor.setText(frase);
	}

	public void setFraseResponsavel(String frase)
	{
		txtFraseResponsavel.setText(frase);
	}

	public void setFraseProibido(String frase)
	{
		txtFraseProibido.setText(frase);
	}

	public void setEmail(String email)
	{
		txtEmail.setText(email);
	}

	public void setSite(String site)
	{
		txtSite.setText(site);
	}

	/**
	 * Keeps the exceptions button visibility in step with the checkbox, as a click on it would,
	 * because setSelected alone does not fire an action.
	 */
	public void setMostrarDevedora(boolean b)
	{
		checkDevedora.setSelected(b);
		buttonExcecoes.setVisible(!b);
	}

	public void setMostrarNaoAssinado(boolean b)
	{
		checkVerAssinado.setSelected(b);
	}

	public void setUsarCPF(boolean b)
	{
		checkCPF.setSelected(b);
	}

	public void setBotaoImprimir(boolean b)
	{
		checkImprimir.setSelected(b);
	}
	
	/**
	 * Also enables or disables the signature button, since setting the checkbox here does not go
	 * through actionPerformed.
	 */
	public void setMostrarAssinatura(boolean b)
	{
		checkAssinatura.setSelected(b);
		buttonAssinatura.setEnabled(b);
	}
	
	public void setMensagemPopup(boolean b)
	{
		checkMensagem.setSelected(b);
	}
	
	public void setResultadoEmJanela(boolean b)
	{
		checkResultadoJanela.setSelected(b);
	}
	
	public void setCabecalhConfiguracao(boolean b)
	{
		checkCabecalhoConfigurado.setSelected(b);
	}

	public void setEnviarResultadoTexto(boolean b)
	{
		checkResultadoTexto.setSelected(b);
	}

	public void setResultadoStandAlone(boolean b)
	{
		checkResultadoStandAlone.setSelected(b);
	}

	public void setEnviarResultadoPdf(boolean b)
	{
		checkResultadoPdf.setSelected(b);
	}

	/**
	 * Returns the raw text of the field, so callers must parse it even though setQtdePagina takes
	 * an int.
	 */
	public String getQtdePagina()
	{
		return txtQtdePagina.getText();
	}

	/**
	 * The number is written as decimal text, e.g. 20 becomes "20".
	 */
	public void setQtdePagina(int qtdePagina)
	{
		txtQtdePagina.setText(String.valueOf(qtdePagina));
	}
	
	public boolean isEmailConvenio()
	{
		return checkEmailConvenio.isSelected();
	}

	public void setEmailConvenio(boolean b)
	{
		checkEmailConvenio.setSelected(b);
	}

	public boolean isEmailDestino()
	{
		return checkEmailDestino.isSelected();	
	}

	public void setEmailDestino(boolean b)
	{
		checkEmailDestino.setSelected(b);
	}

	public boolean isEmailEntidade()
	{
		return checkEmailEntidade.isSelected();
	}

	public void setEmailEntidade(boolean b)
	{
		checkEmailEntidade.setSelected(b);
	}

	public boolean isEmailMedico()
	{
		return checkEmailMedico.isSelected();
	}

	public void setEmailMedico(boolean b)
	{
		checkEmailMedico.setSelected(b);
	}

	public boolean isEmailPaciente()
	{
		return checkEmailPaciente.isSelected();
	}

	public void setEmailPaciente(boolean b)
	{
		checkEmailPaciente.setSelected(b);
	}

	public boolean isImagemConvenio()
	{
		return checkImagemConvenio.isSelected();
	}

	public void setImagemConvenio(boolean b)
	{
		checkImagemConvenio.setSelected(b);
	}

	public boolean isImagemDestino()
	{
		return checkImagemDestino.isSelected();
	}

	public void setImagemDestino(boolean b)
	{
		checkImagemDestino.setSelected(b);
	}

	/**
	 * Stores the string as given; it is also the starting value shown when the grouped-branches
	 * dialog opens.
	 */
	public void setFiliais(String filiais)
	{
		this.filiais = filiais;
	}
	
	public void setAssinaturaExame(boolean b)
	{
		checkAssinaturaExame.setSelected(b);
	}
}
