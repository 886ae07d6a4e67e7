/*
 * Adds a "Rack" panel to the inherited not-sent exams tab and sends a table row's exams to the
 * equipment. The panel holds a button that opens a RequisicaoRack window bound to this tab's
 * table, plus an optional urgency check box supplied by the caller. transmiteExames builds one
 * request from a row: it splits the branch prefix off the code and swaps in a child tube when
 * curve mode is on. It then waits while the port's InterfaceListener is receiving data, sends, and
 * shows the answer. setCurva and setTuboFilho must be called before transmiteExames for the
 * child-tube override to take effect.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AbaExamesNaoEnviadosRack extends AbaDefaultNaoEnviados {

	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
	
	JPanel panel_rack = new JPanel(new FlowLayout());
	
	/**
	 * May stay null, in which case the rack panel holds only the button.
	 */
	protected JCheckBox check_urgencia = null;
	
	/**
	 * When true, transmiteExames sends tuboFilho as the tube code instead of the row's "Tubo"
	 * column; it defaults to false and tuboFilho to 0.
	 */
	private boolean curva;
	
	private int tuboFilho;
	
	public AbaExamesNaoEnviadosRack(JFrame parent,
			AbstractInterfaceamento equip, JCheckBox urgencia) {
		super(parent, equip);
		// Must be assigned before configPanelRack, which reads it to decide whether to add the
		// check box.
		check_urgencia = urgencia;
		configPanelRack();
	}
	
	public void setCurva(boolean curva){
		this.curva = curva;
	}
	
	public void setTuboFilho(int tuboFilho){
		this.tuboFilho = tuboFilho;
	}

	private void configPanelRack() {

		// inicia atributos
		Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
		panel_rack.setBorder(b);
		
		((FlowLayout) panel_rack.getLayout()).setVgap(0);
		((FlowLayout) panel_rack.getLayout()).setHgap(0);
		
		buttonRack.setMargin(new Insets(2, 5, 2, 5));
		buttonRack.setPreferredSize(new Dimension(50,20));
		panel_rack.add(buttonRack);
		if (check_urgencia != null)
			panel_rack.add(check_urgencia);
		jPanelHeader.add(panel_rack,BorderLayout.WEST);
		buttonRack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rack();
			}
		});
		
	}
	private void rack() {

		// Columns are passed by index, looked up through their header names. The false flag sets
		// this window apart from the pending tab's, which passes true. This tab is passed in as
		// the owner the window works with.
		RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Código"), 
				getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), false, this,
				getColIndice("Interface"), getColIndice("Cód. Mat."));

		tela.setVisible(true);
		
	}
	

	
	public void transmiteExames(int row, String exames) {

		System.out.println("Transmitindo: "+row+" ("+tabelaExames.getRowCount()+")");
		// Rejects a negative row and an empty table; anything else is read directly from the table
		// model.
		if (row >= 0 && tabelaExames.getRowCount() > 0) {

			String req_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Código"));
			String rec_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Tubo"));
			String mco_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
			String pac_sexo = (String)tabelaExames.getValueAt(row, getColIndice("S"));
			String pac_idade = (String)tabelaExames.getValueAt(row, getColIndice("Ide"));
			String pac_nome = (String)tabelaExames.getValueAt(row, getColIndice("Paciente"));
			
			// Curve mode replaces the row's tube with the child tube set through setTuboFilho.
			if (curva) {
				rec_codigo = String.valueOf(tuboFilho);
			}
			
			String pac_exames;
			// An empty exams argument falls back to the row's own "Exame" column; otherwise the
			// caller's list is sent as given.
			if (Funcoes.textoVazio(exames))
				pac_exames = (String)tabelaExames.getValueAt(row, getColIndice("Exame"));
			else
				pac_exames = exames;

			String hora = TempoUtil.getCurrentTime();
			String data = TempoUtil.getCurrentDateBr();
			
		
			String rackpos = (String)tabelaExames.getValueAt(row, getColIndice("Rack"));
			
			// The branch is taken before req_codigo is cut down, so the order matters. Example:
			// with 2 branch digits and code "0412345", fil_codigo is "04" and req_codigo becomes
			// "12345".
			String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Interface"));
			req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

			try {
				
				// If the port for this branch and interface has an InterfaceListener, this thread
				// blocks, polling every 2 seconds, until it stops receiving data. Other listener
				// types and a missing configuration skip the wait.
				ConfiguracaoSerial c = equipamento.getSelectedTab().getConfiguracaoPorta(fil_codigo, int_codigo);
				if (c!=null && c.getInterfacementoListener() != null
						&& c.getInterfacementoListener() instanceof InterfaceListener){
					InterfaceListener lis = (InterfaceListener)c.getInterfacementoListener();
					while (lis.isRecebendoDados()){
						Thread.sleep(2000);
					}
				}
				System.out.println("Enviando "+req_codigo);
				String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo,
						pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo,
						req_codigo, mco_codigo, rec_codigo, pac_exames, "N");

				if (resposta != null) {
					// Answers starting with "Erro" are shown for 5000, any other answer for 10000.
					equipamento.novaMensagem(
							resposta,
							0,
							(resposta.startsWith("Erro") ? 5000 : 10000));
					
					// Any occurrence of "Erro" counts here, not only a prefix. When the
					// configuration asks to skip error lines, the full code is rebuilt as branch +
					// request + tube (tube passed through preencheZero at the configured tube
					// width) and recorded as an error line.
					if (resposta.indexOf("Erro") >= 0) {
						if (equipamento.configuracao.getPularLinhaErroAutoenvio()) {
							String req = fil_codigo + req_codigo;
							req += Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
							equipamento.addLinhaErro(req, pac_exames);										
						}
					}					
					
				}
			} catch (Exception ex) {
				// Any failure, including an interrupted wait, is shown in a dialog under the given
				// label.
				ErrorLogger.mostraMensagem(parent, ex.getMessage(),
						ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
			}
		}

	}
}
