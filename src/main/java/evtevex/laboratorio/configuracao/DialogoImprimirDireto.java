/*
 * Modal dialog that sends text typed by the user straight to a local printer as raw bytes. The
 * combo lists local printer names, and a popup of presets replaces the text. imprimir checks the
 * text is not empty, looks up the PrintService for the chosen name and prints the bytes as a
 * SimpleDoc.
 */
package evtevex.laboratorio.configuracao;

import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

class DialogoImprimirDireto extends JDialog implements ActionListener
{

	private JTextPane textComando = new JTextPane();
	/**
	 * Names come from Funcoes.getNomeImpressorasLocais, limited by Estacao.TAMANHO_IMPRESSORA.
	 */
	private JComboBox<String> comboImpressora = new JComboBox<>(Funcoes.getNomeImpressorasLocais(Estacao.TAMANHO_IMPRESSORA, false));
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", this);
	private JButton buttonPadroes = ComponenteFactory.novoJButton("Padrões \u25bc", this);

	public DialogoImprimirDireto(JFrame pai)
	{
		super(pai, "Imprimir direto");
		montaTela();
	}

	private void montaTela()
	{
		this.setModal(true);
		this.setSize(new Dimension(400, 300));
		this.setLocationRelativeTo(this.getParent());
		JPanel panelCentro = new JPanel(new BorderLayout());
		panelCentro.setBorder(ScreenUtil.criarBordaVazia());
		setContentPane(panelCentro);
		JPanel panelCombo = ComponenteFactory.novoJPanelBorderLayout(comboImpressora, null, null, null, new JLabel("Impressora:"));
		panelCombo.setMinimumSize(new Dimension(80, 20));
		panelCentro.add(panelCombo, BorderLayout.NORTH);
		panelCentro.add(new JScrollPane(textComando), BorderLayout.CENTER);
		panelCentro.add(ComponenteFactory.novoJPanelBorderLayout(null, null, null, ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonImprimir, buttonFechar }), buttonPadroes), BorderLayout.SOUTH);
		// With no local printers, Imprimir starts disabled.
		buttonImprimir.setEnabled(comboImpressora.getItemCount() > 0);
		ScreenUtil.requisitarFoco(textComando);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == buttonFechar)
		{
			this.setVisible(false);
			this.dispose();
		}
		else if(e.getSource() == buttonImprimir)
		{
			imprimir();
		}
		else if(e.getSource() == buttonPadroes)
		{
			JMenuItem menuReset = new JMenuItem("Reset");
			JMenuItem menuDefault = new JMenuItem("Default");
			JMenuItem menuConfig = new JMenuItem("Config");
			
			
			JPopupMenu popup = new JPopupMenu();
			// Each preset replaces the whole text instead of appending to it.
			popup.add(ComponenteFactory.novoJMenuItem("Reset", (evento)->{
				textComando.setText("^@");
			}));
			popup.add(ComponenteFactory.novoJMenuItem("Default",(evento)->{
				textComando.setText("^default");
			}));
			popup.add(ComponenteFactory.novoJMenuItem("Config",(evento)->{
				textComando.setText("S4\nD10\nR184,0\nq464\nQ220,45");
			}));
			popup.add(ComponenteFactory.novoJMenuItem("Calibrar",(evento)->{
				textComando.setText("xa\n");
			}));
			// The popup opens just below the button, using coordinates in the parent's space.
			popup.show(buttonPadroes.getParent(), buttonPadroes.getX(), buttonPadroes.getY() + buttonPadroes.getHeight());
		}
	}

	private void imprimir()
	{
		if(validarExpressao())
		{
			// The chosen name is matched through Impressao.comparaNomeImpressoraReduzido before
			// the printer lookup.
			PrintService service = Funcoes.localizarImpressora(Impressao.comparaNomeImpressoraReduzido(comboImpressora.getSelectedItem().toString()));
			// A missing printer is reported here; the code below then skips the print job because
			// service is null.
			if(service == null)
			{
				ErrorLogger.mostraMensagem(null, "A impressora " + comboImpressora.getSelectedItem().toString() + " não foi localizada", null);
			}
			try
			{
				String comando = textComando.getText();
				// Text that is exactly "xa" in any case gets a trailing newline, so "XA" becomes
				// "XA\n".
				if(comando.toUpperCase().equals("XA") && !comando.endsWith("\n"))
				{
					comando = comando + "\n";
				}
				// The bytes use the platform default charset, and AUTOSENSE lets the print service
				// detect the format.
				Doc doc = new SimpleDoc(comando.getBytes(), DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
				if(service!=null)
					service.createPrintJob().print(doc, null);
			}
			catch(Exception e)
			{
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoMapa: 110");
			}
		}
	}

	private boolean validarExpressao()
	{
		if(Funcoes.textoVazio(textComando.getText()))
		{
			Funcoes.mensagem(this, "Não há comando para imprimir", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		return true;

	}
}
