/*
 * Adds a "Repetir" group with a Rack button to the inherited pending exams tab, after removing the
 * inherited resend button, and sends a table row's exams to the equipment. The Rack button opens a
 * RequisicaoRack window over this tab's table with its flag set to true. transmiteExames builds
 * the request the same way as the not-sent tab: branch split, optional child tube from
 * setCurva/setTuboFilho, and exam list falling back to the row. Unlike that tab, it sends at once
 * without waiting on the port listener.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.border.Border;

public class AbaExamesPendentesRack extends AbaDefaultPendentes {

	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
	
	private boolean curva;
	
	private int tuboFilho;
	
	public AbaExamesPendentesRack(JFrame parent,
			AbstractInterfaceamento equip) {
		super(parent, equip);
		// The inherited resend button is taken out of the button panel before the rack group is
		// added to the header.
		button_panel.remove(jButtonReenviar);
		configPanelRack();
	}
	
	public void setCurva(boolean curva){
		this.curva = curva;
	}
	
	public void setTuboFilho(int tuboFilho){
		this.tuboFilho = tuboFilho;
	}

	private void configPanelRack() {

		// The casts below require PanelBotoes to use a FlowLayout; any other layout would throw
		// ClassCastException during construction.
		PanelBotoes rack = new PanelBotoes("Repetir");
		// inicia atributos
		Border b = ComponenteFactory.novoTitledEtchedBorder("Repetir");
		rack.setBorder(b);
		
		((FlowLayout) rack.getLayout()).setVgap(0);
		((FlowLayout) rack.getLayout()).setHgap(0);
		
		rack.addButton(buttonRack, null, 'r', "Adiciona rack a requisição");
		
		jPanelHeader.add(rack,BorderLayout.WEST);
		buttonRack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rack();
			}
		});
		
	}
	private void rack() {

		// Same column lookup as the not-sent tab, but with the flag set to true for this pending
		// tab.
		RequisicaoRack tela = new RequisicaoRack(parent, equipamento, exames, getColIndice("Código"), 
				getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), true, this,
				getColIndice("Interface"), getColIndice("Cód. Mat."));

		tela.setVisible(true);
		
	}
	

	
	public void transmiteExames(int row, String exames) {

		// Only a non-negative row on a non-empty table is processed.
		if (row >= 0 && tabelaExames.getRowCount() > 0) {

			String req_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Código"));
			String rec_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Tubo"));
			String mco_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
			String pac_sexo = (String)tabelaExames.getValueAt(row, getColIndice("S"));
			String pac_idade = (String)tabelaExames.getValueAt(row, getColIndice("Ide"));
			String pac_nome = (String)tabelaExames.getValueAt(row, getColIndice("Paciente"));
			
			// With curve mode on, the child tube from setTuboFilho replaces the row's tube.
			if (curva) {
				rec_codigo = String.valueOf(tuboFilho);
			}
			
			String pac_exames;
			// An empty argument means the row's own "Exame" column is sent.
			if (Funcoes.textoVazio(exames))
				pac_exames = (String)tabelaExames.getValueAt(row, getColIndice("Exame"));
			else
				pac_exames = exames;

			String hora = TempoUtil.getCurrentTime();
			String data = TempoUtil.getCurrentDateBr();
			
		
			String rackpos = (String)tabelaExames.getValueAt(row, getColIndice("Rack"));
			
			// Example: with 2 branch digits, "0412345" yields branch "04" and request "12345"; the
			// branch must be read before req_codigo is reassigned.
			String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Interface"));
			req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

			try {
				
				// Sent immediately, with no wait on the port listener's receiving state.
				String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo,
						pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo,
						req_codigo, mco_codigo, rec_codigo, pac_exames, "N");

				if (resposta != null) {
					equipamento.novaMensagem(
							resposta,
							0,
							(resposta.startsWith("Erro") ? 5000 : 10000));
					
					// Any "Erro" inside the answer, when error-line skipping is configured,
					// records branch + request + padded tube as an error line.
					if (resposta.indexOf("Erro") >= 0) {
						if (equipamento.configuracao.getPularLinhaErroAutoenvio()) {
							String req = fil_codigo + req_codigo;
							req += Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
							equipamento.addLinhaErro(req, pac_exames);										
						}
					}					
					
				}
			} catch (Exception ex) {
				// Exceptions are reported in a dialog with this label.
				ErrorLogger.mostraMensagem(parent, ex.getMessage(),
						ex.getStackTrace(), "AbaExamesPendentesRack (152)");
			}
		}

	}
}
