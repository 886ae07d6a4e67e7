/*
 * Modal dialog that shows a logged e-mail or SMS read-only, with the recipient and the message,
 * and lets the user resend it. Each constructor fills the fields from its log bean, attaches a
 * resend handler and calls init. init lays out the panels, wires the cancel and close actions and
 * shows the dialog; because the dialog is modal, the constructor does not return until it closes.
 * An e-mail resend picks an EmailUtil method based on the type derived from the bean's origin
 * code, while an SMS resend goes through SMSUtil.
 */
package evtevex.laboratorio.recepcao.dialog.log;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.exportadores.LogEmailBean;
import evtevex.model.bean.exportadores.LogSMSBean;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public class ReenviadorDeLog extends JDialog
{
	JLabel labelReferencia;
	TTextField fieldReferencia;
	JEditorPane fieldMensagem;
	
	JButton buttonCancelar;
	JButton buttonReenviar;

	/**
	 * The origin code is parsed as an int, so a non-numeric code throws NumberFormatException,
	 * which the resend handler shows to the user. The method returns null when no type matches.
	 */
	protected  EmailUtil.TipoEmail buscaTipoEmail(String codigo){
		for (EmailUtil.TipoEmail result : EmailUtil.TipoEmail.values()) {
				if(result.getCodigo().equals(Integer.parseInt(codigo))){
					return result;
				}
		}
		return null;
	}
	
	/**
	 * The parent is used to position the dialog, to tint its background while the dialog is open,
	 * and as the owner of error dialogs.
	 */
	private final Component parent;
	private final AbstractThreadBean bean;
	
	
	public ReenviadorDeLog(Component parent, final LogEmailBean bean){
		this.bean = bean;
		setTitle("E-mail enviado");
		this.parent = parent;
		setModal(true);
		labelReferencia = new JLabel("Email: ");
		fieldReferencia = new TTextField(100, TTextField.LISTA_EMAIL);
		fieldReferencia.setText(bean.getEmail());
		fieldReferencia.setEditable(false);
		
		fieldMensagem = new JEditorPane();
		HTMLEditorKit editorKit = new HTMLEditorKit();
		// The HTML kit renders the message as HTML, and getText later returns that HTML markup,
		// which is what gets resent.
		fieldMensagem.setEditorKit(editorKit);
		fieldMensagem.setText(bean.getMensagem());
		fieldMensagem.setEditable(false);
		
		buttonCancelar = new JButton("Cancelar");
		buttonReenviar = new JButton("Reenviar E-mail");
		
		buttonReenviar.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				try
				{	
					// A bean with no origin defaults to REQUISICAO. An origin with no matching
					// type yields null, and the switch on null below throws NullPointerException,
					// which ends up in the catch.
					EmailUtil.TipoEmail tipo = extraiTipoEmailDoBean(bean);
					extraiCodigoDaRequisicao(bean);
					extraiCodigoDoPaciente(bean);
					boolean emailEnviado = enviarEmail(bean, tipo);
					if (!emailEnviado) 
					{
						Funcoes.mensagem(rootPane, "N\u00e3o foi possivel reenviar o email", Funcoes.MENSAGEM_AVISO);
					}
					
					// The dialog closes whether or not the send succeeded. It stays open only when
					// an exception is caught.
					fechaJanela();
				}
				catch (Exception e2)
				{
					ErrorLogger.mostraMensagem(parent, e2.getMessage(), e2.getStackTrace());
				}
			}

			private boolean enviarEmail(LogEmailBean bean, EmailUtil.TipoEmail tipo) throws Exception 
			{
				final String requisicao = extraiCodigoDaRequisicao(bean);
				final String paciente = extraiCodigoDoPaciente(bean);
				final String destino = fieldReferencia.getText();
				final String email = fieldMensagem.getText();
				final String assunto = extraiAssunto(bean);
				final String filial = Variaveis.filialPadrao;
				final String extensao = bean.getEma_extensao();
				final String convenio = bean.getCon_codigo();
				final String entidade = bean.getEnt_codigo();
				final byte[] pdf = bean.getAnexo();
				
				if (!Funcoes.textoVazio(destino) && destino.matches("([_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})(([\\s,;]+)|[\\s]*))+")) 
				{
					Statement st = Conexao.getStatement();
					boolean emailEnviado = false;
					// Quotation and proposal resends also pass the insurer and entity codes. The
					// four web-password and birthday types share the method that needs no request.
					// Every other type goes through the request-based method along with the
					// current login.
					switch (tipo){
					case COTACAO_FORNECEDOR:
						emailEnviado = EmailUtil.criarLogParaReenvioDeCotacao(filial,destino,  email,  assunto , 
								extensao , paciente , requisicao, pdf, tipo, st , convenio,  entidade,
								ParametrosGerais.getTipoIntegracao());
						break;
					case PROPOSTA:
						emailEnviado = EmailUtil.criarLogParaReenvioDeProposta(filial, paciente, destino, email, assunto, extensao, requisicao, pdf, tipo, st, true, convenio, entidade, ParametrosGerais.getTipoIntegracao());
						break;
					case SENHA_WEB_MEDICO:
						emailEnviado = EmailUtil.criarLogParaReenvioComMedico(filial, requisicao, paciente, destino, email, assunto, pdf, tipo, st, true, ParametrosGerais.getTipoIntegracao());
						break;
					case ANIVERSARIO:
						emailEnviado = EmailUtil.criarLogParaReenvioSemRequisicao(filial, paciente, destino, email, assunto, tipo, pdf, st, ParametrosGerais.getTipoIntegracao());
						break;
					case SENHA_WEB_CLIENTE:
						emailEnviado = EmailUtil.criarLogParaReenvioSemRequisicao(filial, paciente, destino, email, assunto, tipo, pdf, st, ParametrosGerais.getTipoIntegracao());
						break;
					case SENHA_WEB:
						emailEnviado = EmailUtil.criarLogParaReenvioSemRequisicao(filial, paciente, destino, email, assunto, tipo, pdf, st, ParametrosGerais.getTipoIntegracao());
						break;
					case SENHA_WEB_COLETADOR:
						emailEnviado = EmailUtil.criarLogParaReenvioSemRequisicao(filial, paciente, destino, email, assunto, tipo, pdf, st, ParametrosGerais.getTipoIntegracao());
						break;								
					default: 
						emailEnviado = EmailUtil.criarLogParaReenvioComRequisicao(filial, requisicao, destino, email, assunto, tipo, pdf, st, ParametrosGerais.getTipoIntegracao(), Variaveis.login);
						break;
					}
					
					Conexao.arquivaSQL();
					
					return emailEnviado;
				}
				return false;
			}

			private String extraiEmail(LogEmailBean bean) {
				return bean.getEmail();
			}

			private String extraiAssunto(LogEmailBean bean) {
				return bean.getAssunto();
			}

			private String extraiCodigoDoPaciente(LogEmailBean bean) {
				String paciente = null;
				if(bean.getPaciente()!= null){
					paciente = String.valueOf(bean.getPaciente().getCodigo());
				}
				return paciente;
			}

			private EmailUtil.TipoEmail extraiTipoEmailDoBean(LogEmailBean bean) 
			{
				EmailUtil.TipoEmail tipo = EmailUtil.TipoEmail.REQUISICAO;
				if (bean.getOrigem() != null) 
				{
					tipo = buscaTipoEmail(bean.getOrigem());
				}
				return tipo;
			}

			private String extraiCodigoDaRequisicao(LogEmailBean bean) 
			{
				String codigo = null;
				if(bean.getRequisicao()!= null){
				// An empty request code is turned into null, so it is treated the same as having
				// no request.
				codigo = bean.getRequisicao().getCodigo().toString().isEmpty()?null:bean.getRequisicao().getCodigo().toString();
				}
				return codigo;
			}
			
		});
		init();
	}

	

	/**
	 * The SMS dialog uses a plain editor pane, so the message is shown and resent as plain text.
	 */
	public ReenviadorDeLog(Component parent, final LogSMSBean bean){
		this.bean = bean;
		setTitle("SMS Enviado");
		this.parent = parent;
		
		labelReferencia = new JLabel("Telefone: ");
		fieldReferencia = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
		fieldReferencia.setText(bean.getCelular());
		fieldReferencia.setEditable(false);
		
		fieldMensagem = new JEditorPane();
		fieldMensagem.setText(bean.getMensagem());
		fieldMensagem.setEditable(false);
		
		buttonCancelar = new JButton("Cancelar");
		buttonReenviar = new JButton("Reenviar SMS");
		
		buttonReenviar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				Statement st = Conexao.getStatement();
				Statement st2 = Conexao.getStatement();
				try {
					// The origin is matched ignoring case. A null or unknown origin leaves origem
					// null.
					ExportaSMS.TipoSMS origem = buscaTipoSMS(bean.getOrigem());
					String paciente = null;
					if(bean.getPaciente()!= null){
						paciente = bean.getPaciente().getCodigo().toString();
					}
					String requisicao = null;	
					if(bean.getRequisicao()!=null){
					requisicao = String.valueOf(bean.getRequisicao().getCodigo());
					}
					String numeroDestino = fieldReferencia.getText();
					String mensagem = fieldMensagem.getText();
					
					
					// The SMS path needs two separate statements, and the branch's tube-digit and
					// billing-visibility parameters are passed through.
					boolean smsEnviado = SMSUtil.criarLogParaReenvio(Variaveis.filialPadrao, paciente, requisicao, origem, numeroDestino, mensagem	,st,st2,			ParametrosGerais.getTipoIntegracao(),	ParametrosGerais.getDigitosTuboFilial(),	ParametrosGerais.getDigitosTuboRequisicao(),	ParametrosGerais.isOcultarApenasFaturamento(),false);
				
					if (!smsEnviado) 
					{
						Funcoes.mensagem(rootPane, "N\u00e3o foi possivel reenviar o SMS", Funcoes.MENSAGEM_AVISO);
					}
					
					fechaJanela();
				} catch (Exception e2) {
					// Errors are printed to the standard error stream and shown to the user.
					e2.printStackTrace();
					ErrorLogger.mostraMensagem(parent, e2.getMessage(), e2.getStackTrace());
				}
			}

		});
		init();
	}

	protected ExportaSMS.TipoSMS buscaTipoSMS(String codigo) {
		for (ExportaSMS.TipoSMS result : ExportaSMS.TipoSMS.values()) {
			if(result.getCodigo().equalsIgnoreCase(codigo))
			return result;
		}
		return null;
	}
	
	public void init(){
		setSize(400, 230);
		// The parent is grayed while the dialog is open. The windowClosing listener restores it to
		// its own parent's background.
		parent.setBackground(Color.lightGray);
		setLocationRelativeTo(parent);
		setLayout(new BorderLayout());
		montaNorthPanel();
		montaCenterPanel();
		montaSouthPanel();
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				parent.setBackground(parent.getParent().getBackground());
			}
		});
		
		buttonCancelar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				fechaJanela();
				
			}
		});
		
		// init adds a second listener to the resend button that only closes the dialog. The
		// constructor's listener is the one that sends.
		buttonReenviar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				fechaJanela();
				
			}
		});
		
		// Modality is set before showing, so setVisible blocks the caller until the dialog is
		// closed.
		setModal(true);
		setVisible(true);
	}

	private void montaSouthPanel() {
	JPanel southPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		// Cancel sits in column 0 with a 133-pixel right inset, and the resend button is placed
		// one column to its right.
		c.insets = new Insets(0, 0, 6, 133);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.gridy = 0;
		c.gridx = 0;
		buttonCancelar.setPreferredSize(new Dimension(120, 26));
		southPanel.add(buttonCancelar, c);
		
		c.insets = new Insets(0, 0, 6, 6);
		c.gridx += 1;
		buttonReenviar.setPreferredSize(new Dimension(123, 26));
		southPanel.add(buttonReenviar, c);
		
		add(southPanel, BorderLayout.SOUTH);
	}

	private void montaCenterPanel() {
	JScrollPane centerPanel = new JScrollPane(fieldMensagem);
		add(centerPanel, BorderLayout.CENTER);
	}

	private void montaNorthPanel() 
	{
		JPanel northPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(4, 10, 2, 0);
		northPanel.add(labelReferencia, c);
		
		// The field sits one column right of the label with a 60-pixel left inset and a fixed
		// 185x19 size.
		c.insets = new Insets(4, 60, 2, 0);
		c.gridx += 1;
		fieldReferencia.setPreferredSize(new Dimension(185, 19));
		northPanel.add(fieldReferencia, c);
		
		add(northPanel, BorderLayout.NORTH);
	}

	private void fechaJanela() {
		// Posting WINDOW_CLOSING instead of disposing directly runs the windowClosing listener,
		// which restores the parent's background. The dialog then closes according to its default
		// close operation.
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

}
