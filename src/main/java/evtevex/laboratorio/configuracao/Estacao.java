/*
 * Builds a Swing form with the printer panel in the centre and, below it, an SMS panel and the
 * Save and Close buttons. The SMS controls are filled from the stored local parameters when the
 * form is built. They are written back only when Save is pressed, and in that same step the
 * printer panel is asked to save its own values. The two configure buttons open dialogs that
 * receive the stored XML before they are shown. Each dialog's XML is written back at once, and
 * only when the dialog reports OK, without waiting for Save.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.sms.comunicacao.ListaPortas;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Configuração da estação local: as impressoras e o envio de SMS desta estação, gravados nos
 * parâmetros locais.
 */
public class Estacao extends FrmPadrao implements ActionListener {

	/**
	 * Tamanho máximo do nome das impressoras ("tamanhoNomeImpressoras" dos parâmetros locais); 0
	 * quando não configurado, sem corte.
	 */
	public static final int TAMANHO_IMPRESSORA = Funcoes.isNumeric(ParametrosLocais.getParametro("tamanhoNomeImpressoras")) ? Integer.parseInt(ParametrosLocais.getParametro("tamanhoNomeImpressoras")) : 0;

	private Impressoras impressoras = new Impressoras(false);
	private JButton botaoSalvar = new JButton("Salvar");
	private JButton botaoFechar = new JButton("Fechar");

	// Envio de SMS (lido por ExportaSMS): pela API (apiSms = 1) ou pelo modem na porta modemSms
	private JCheckBox checkApiSms = new JCheckBox("Enviar SMS pela API");
	/**
	 * Holds an empty first item meaning "no port", then the detected serial ports; it is editable
	 * so a port missing from the list can be typed.
	 */
	private JComboBox comboPortaModem = new JComboBox();
	private JButton botaoConfigurarModem = new JButton("Configurar modem");
	private JButton botaoConfigurarApi = new JButton("Configurar API");

	public Estacao() {
		super();
		setLayout(new BorderLayout());
		JPanel painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		botaoSalvar.setMnemonic('S');
		botaoFechar.setMnemonic('F');
		botaoSalvar.addActionListener(this);
		botaoFechar.addActionListener(this);
		painelBotoes.add(botaoSalvar);
		painelBotoes.add(botaoFechar);
		JPanel painelSul = new JPanel(new BorderLayout());
		painelSul.add(montaPainelSms(), BorderLayout.CENTER);
		painelSul.add(painelBotoes, BorderLayout.SOUTH);
		add(impressoras, BorderLayout.CENTER);
		add(painelSul, BorderLayout.SOUTH);
	}

	/**
	 * Must run before the combo and checkbox are read, since it loads their initial values from
	 * the local parameters.
	 */
	private JPanel montaPainelSms() {
		JPanel painel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		painel.setBorder(new TitledBorder("SMS"));
		comboPortaModem.setEditable(true);
		comboPortaModem.addItem("");
		// Throwable rather than Exception, so errors raised while loading the serial library, not
		// only exceptions, leave the combo with just the empty item.
		try {
			for (String porta : ListaPortas.getInstancia().getPortas()) {
				comboPortaModem.addItem(porta);
			}
		} catch (Throwable e) {
			// sem a biblioteca nativa da serial a porta é digitada
		}
		String porta = ParametrosLocais.getParametro(ParametrosLocais.MODEM_SMS);
		// A null parameter selects the empty item; because the combo is editable, a stored port
		// that is not in the detected list is still shown as the selection.
		comboPortaModem.setSelectedItem(porta == null ? "" : porta);
		checkApiSms.setSelected(ParametrosLocais.isTrue(ParametrosLocais.API_SMS));
		botaoConfigurarModem.addActionListener(this);
		botaoConfigurarApi.addActionListener(this);
		painel.add(checkApiSms);
		painel.add(botaoConfigurarApi);
		painel.add(new JLabel("Porta do modem:"));
		painel.add(comboPortaModem);
		painel.add(botaoConfigurarModem);
		return painel;
	}

	/**
	 * The XML is read only after setVisible(true) returns; when getOK is false nothing is written,
	 * so cancelling keeps the stored modem XML.
	 */
	private void configurarModem() {
		ConfigurarPortaModem configurar = new ConfigurarPortaModem(Laboratorio.getInstancia(), "Configurar");
		configurar.setXmlConfiguracao(ParametrosLocais.getParametro(ParametrosLocais.XML_MODEM_SMS));
		configurar.setVisible(true);
		if (configurar.getOK()) {
			ParametrosLocais.setParametro(ParametrosLocais.XML_MODEM_SMS, configurar.getXmlConfiguracao());
		}
	}

	/**
	 * Same flow as configurarModem, but for the SMS API XML; cancelling leaves the stored value
	 * untouched.
	 */
	private void configurarApi() {
		ConfigurarApiSms configurar = new ConfigurarApiSms(Laboratorio.getInstancia(), "Configuração API SMS");
		configurar.setXmlConfiguracao(ParametrosLocais.getParametro(ParametrosLocais.XML_API_SMS));
		configurar.setVisible(true);
		if (configurar.getOK()) {
			ParametrosLocais.setParametro(ParametrosLocais.XML_API_SMS, configurar.getXmlConfiguracao());
		}
	}

	public static long getModuloAcesso() {
		return 500200000L;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the identity of the event source, so each button must be registered with
		// addActionListener(this) to reach its branch.
		if (e.getSource() == botaoConfigurarModem) {
			configurarModem();
		} else if (e.getSource() == botaoConfigurarApi) {
			configurarApi();
		} else if (e.getSource() == botaoSalvar) {
			// The checkbox is stored as "1" or "0", and the port is trimmed before it is stored,
			// so " COM3 " becomes "COM3"; a null selection is stored as the empty string.
			Object porta = comboPortaModem.getSelectedItem();
			ParametrosLocais.setParametro(ParametrosLocais.API_SMS, checkApiSms.isSelected() ? "1" : "0");
			ParametrosLocais.setParametro(ParametrosLocais.MODEM_SMS, porta == null ? "" : porta.toString().trim());
			// Em modo local a própria aba grava os parâmetros locais.
			impressoras.salvarParamentrosImpressora();
			JOptionPane.showMessageDialog(getTopLevelAncestor(), "Configurações da estação salvas.");
		} else if (e.getSource() == botaoFechar) {
			// Only hides the form; the components and their current values stay in memory.
			setVisible(false);
		}
	}
}
