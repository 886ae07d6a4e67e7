package evtevex.laboratorio.recepcao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.cadastro.DadosMudancaLayout;
import evtevex.service.cadastro.EntidadeService;
import evtevex.util.Funcoes;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.LabelFotoCapturaListener;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 *  Interface para Seleção dos
 *  Pacientes do Sistema de Laboratório
 */
@SuppressWarnings("serial")
public class Paciente extends FrmCadPadrao implements ActionListener,
		DestinoAlterado, UtilizaDadosPesquisaCadastro
{
	private ImageIcon fotoPaciente;

	LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
	TTextField txtEmail = new TTextField(150,17);
	TTextField txtCodBairro = new TTextField(5);
	TTextField txtCodBairroCob = new TTextField(5);

	TTextField txtCodMedico = new TTextField(10);
	JButton bBuscaRaca = new JButton();
	TTextField txtDescRaca = new TTextField();

    JPanel panelCelulaEstoque = new JPanel(new GridBagLayout());
    TTextField textCodigoCelula = new TTextField(5, 1);
    JButton buttonBuscaCelula = ComponenteFactory.novoJButton(this, true);
    JLabel labelDescricaoCelula = new JLabel();

    JButton bVisualizarExamesRealizados = new JButton("Visualizar");
    JButton bVisualizarEnvioEmailSMS = new JButton("Visualizar");
    JButton bVisualizarRegistroContato = new JButton("Visualizar");
    JButton bVisualizarTermoConsentimento = new JButton("Visualizar");
    JButton bRegistrarContato = ComponenteFactory.novoJButton("Registrar contato", this);

    private JCheckBox checkNaoEnviarSms = new JCheckBox("Não enviar SMS");
    private JCheckBox checkNaoEnviarEmail = new JCheckBox("Não enviar e-mail");
    private JCheckBox checkNaoEnviarPush = new JCheckBox("Não enviar Push");
    private JCheckBox checkNaoEnviarWhatsApp = new JCheckBox("Não enviar WhatsApp");

	final JCheckBox checkApoiado = ComponenteFactory.novoJCheckBox("Considerar cliente como laboratório apoiado",
			'\0', new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {

			// Reverts the uncheck with a warning, so apoiado can never be cleared while connection
			// as an Apoio client is allowed. Reading checkConexaoApoio here compiles because the
			// use sits inside the anonymous class, and both fields are set before any click
			// arrives.
			if (checkConexaoApoio.isSelected() && !checkApoiado.isSelected()) {
				checkApoiado.setSelected(true);
				
				Funcoes.mensagem(Paciente.this,  "A opção não pode ser desmarcada "
						+ "quando o paciente pode conectar com o cliente Apoio", 2);
			}
			
		}
	}, null, true, "<html>Indica que o paciente envia requisições para o laboratório</html>");

	final JCheckBox checkConexaoApoio = ComponenteFactory.novoJCheckBox("Permitir conexão como cliente de Apoio", 
			'\0', new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {

			// Checking the connection box silently checks apoiado too, keeping the rule that
			// connection implies apoiado.
			if (checkConexaoApoio.isSelected() && !checkApoiado.isSelected()) {
				checkApoiado.setSelected(true);
			}
		}
	}, null, true, "<html>Indica que o paciente vai poder conectar com o sistema de apoio do Evtevex</html>");

	JCheckBox checkApoioSemEtiqueta = new JCheckBox("Não imprimir etiquetas de coleta no cliente");
	
	TTextField textDiasPrazo = new TTextField(3, 1);
    JLabel labelApoioDias = ComponenteFactory.novoJLabel("Dias para adicionar ao prazo:", '\0', null, textDiasPrazo);
    JComboBox comboApoioAlterarModelo = new JComboBox<DadosMudancaLayout>(
    		new DadosMudancaLayout[] { 
    		new DadosMudancaLayout("N", Tipos.tipoConvenioApoioLayout("N")), 
    		new DadosMudancaLayout("M", Tipos.tipoConvenioApoioLayout("M")), 
    		new DadosMudancaLayout("R", Tipos.tipoConvenioApoioLayout("R")) });
    /**
     * Runs as a field initializer, before the constructor body, so tipoPaciente still holds "C"
     * when pegaModelosApoio() is called.
     */
    JComboBox comboApoioModelo = new JComboBox<DadosLayoutApoio>(pegaModelosApoio());

    /**
     * -1 means no row of that table has been changed.
     */
    private int linhaAlteradaMedicamento = -1;
    private int linhaAlteradaColetador = -1;
    private String senhaWeb = "";
    private String retornoParaPesquisa = "";
    private String codigoApoiado = null;
    private String nomeAnterior = "";
    private String textConvenio; 
    
    DadosConvenios dadosConvenio = null;
    
    /**
     * -1 until a patient is inserted or changed.
     */
    private int codigoPacienteInseridoAlterado = -1;
    private boolean filialAlterada = false;
    
    /**
     * Parsed as long, so the leading zero is dropped: "0200300105" becomes 200300105.
     */
    private long ACESSO_SENHA_WEB = Long.parseLong("0200300105");
    private long ACESSO_ALTERAR_MATRICULA = Long.parseLong("0200300104");
    private long ACESSO_NAO_ALTERAR_NOME = Long.parseLong("0200300106");
    private long ACESSO_NAO_ALTERAR_IDADE = Long.parseLong("0200300107");
    private long ACESSO_NAO_ALTERAR_SEXO = Long.parseLong("0200300108");
    private long ACESSO_NAO_ALTERAR_NOME_LANCADO_CONFERIDO = Long.parseLong("0200300109");
    private long ACESSO_NAO_ALTERAR_IDADE_LANCADO_CONFERIDO = Long.parseLong("0200300110");
    private long ACESSO_NAO_ALTERAR_SEXO_LANCADO_CONFERIDO = Long.parseLong("0200300111");
    private long ACESSO_REGISTRAR_CONTATO = Long.parseLong("0200300116");
    private long ACESSO_REMOVER_CONTATO = Long.parseLong("0200300117");
    private long ACESSO_ENVIAR_EMAIL_SENHA_WEB = Long.parseLong("0200300114");
    private long ACESSO_ENVIAR_SMS_SENHA_WEB = Long.parseLong("0200300115");
    private long ACESSO_ENVIAR_WPP_SENHA_WEB = Long.parseLong("0200300118");
    private long ACESSO_NAO_INFORMAR_EMAIL = Long.parseLong("0200300112");
    private final long ACESSO_CONVENIO_PROIBIDO = Long.parseLong("0200500142");

    /**
     * Stays null until it is set, so check for null before unboxing.
     */
    private Boolean haExamesLancadosConferidos = null;

	private boolean isVerificadoCPF = false;

	private boolean limparTela = true;
	
	public static final int CASAS_INTEGRACAO = 7;

	private String tipoPaciente = "C";

	EntidadeService entidadeService = new EntidadeService();

	Border bordaEspaco = BorderFactory.createEmptyBorder(0,10,0,0);
	private int codigoNacionalidade = 0;
	private int codigoEtnia = 0;

	private boolean atualizado = false;

	private boolean trocarPaciente = true;
	
	public Paciente(String tipoPaciente)
	{
		// Assigned before config() and jbInit() so both see the caller's value instead of the
		// default "C".
		this.tipoPaciente = tipoPaciente;
		
		// A failure here is logged and shown, but construction goes on. The uppercase settings and
		// photo listener below still run on a form that may be only partly built.
		try
		{
			config();
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Paciente");
		}

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		
		// These come after the form-wide setting so they are applied last. The e-mail field keeps
		// mixed case.
		txtCodBairro.setUpperCase(true);
		txtCodMedico.setUpperCase(true);
		txtCodBairroCob.setUpperCase(true);
		txtEmail.setUpperCase(false);

		labelFoto.addFotoCapturaListener(new LabelFotoCapturaListener() {

			@Override
			public void fotoCapturada() {
				
				// Keeps the last captured image, replacing any earlier one.
				fotoPaciente = labelFoto.getFotoPaciente();
				
			}
		});
		
	}
	
}
