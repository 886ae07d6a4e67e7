/*
 * Not-sent-exams tab for the Beckman CX. It adds a "Rack" button that opens the RequisicaoRack
 * dialog over the current exam list, sends single table rows to the equipment together with their
 * rack position, and merges consecutive rows of the same requisition and tube before use. Every
 * cell is found by column title through getColIndice, so the table must contain "Rack", "Tubo",
 * "Cód. Mat.", "S", "Ide" and the other titles read here; BeckmanCx.getAbaNaoEnviados adds the
 * Rack column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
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
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AbaExamesNaoEnviadosRack extends AbaDefaultNaoEnviados
{
	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
	
	JPanel panel_rack = new JPanel(new FlowLayout());
	
	public AbaExamesNaoEnviadosRack(JFrame jframe, AbstractInterfaceamento equip) { super(jframe, equip); configPanelRack(); }
	
	private void configPanelRack()
	{
		Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
		this.panel_rack.setBorder(b);
		((FlowLayout)this.panel_rack.getLayout()).setVgap(0);
		((FlowLayout)this.panel_rack.getLayout()).setHgap(0);
		this.buttonRack.setMargin(new Insets(2,5,2,5));
		this.buttonRack.setPreferredSize(new Dimension(50, 20));
		this.panel_rack.add(this.buttonRack);
		// The group sits on the west side of the header panel inherited from the base tab.
		this.jPanelHeader.add(this.panel_rack, BorderLayout.WEST);
		
		buttonRack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { rack(); }
		});
	}
	
	private void rack() 
	{ 
		// Column indices are passed so the dialog can read the rows without knowing the table
		// layout; AbaExamesProntos opens the same dialog with true as the final argument.
		RequisicaoRack tela = new RequisicaoRack(this.parent, this.equipamento, this.exames, getColIndice("Código"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Rack"), getColIndice("Tubo"), getColIndice("Interface"), getColIndice("Cód. Mat."), this, false);
		tela.setVisible(true);
	}

	public void transmiteExames(int row, String exames) 
	{ 
		// A negative row or an empty table returns without sending anything.
		if (row < 0 || this.tabelaExames.getRowCount() <= 0) return;
		
		String req_codigo = (String) tabelaExames.getValueAt(row, this.getColIndice("Código"));
		String rec_codigo = (String) tabelaExames.getValueAt(row, this.getColIndice("Tubo"));
		String mco_codigo = (String) tabelaExames.getValueAt(row, this.getColIndice("Cód. Mat."));
		String pac_sexo = (String) tabelaExames.getValueAt(row, this.getColIndice("S"));
		String pac_idade = (String) tabelaExames.getValueAt(row, this.getColIndice("Ide"));
		String pac_nome = (String) tabelaExames.getValueAt(row, this.getColIndice("Paciente"));		
		String pac_exames;
		
		// An empty exames argument means the row's own "Exame" cell is sent; otherwise the
		// caller's list replaces it.
		if (Funcoes.textoVazio(exames))
		{
			pac_exames = (String) tabelaExames.getValueAt(row, this.getColIndice("Exame"));
		}
		else
		{
			pac_exames = exames;
		}
		
		String hora = TempoUtil.getCurrentTime();
		String data     = TempoUtil.getCurrentDateBr();
		String rackpos = (String) tabelaExames.getValueAt(row, this.getColIndice("Rack"));
		// The stored code begins with the branch digits: with 2 digits, "0112345" gives branch
		// "01" and requisition "12345".
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String int_codigo = (String) tabelaExames.getValueAt(row, this.getColIndice("Interface"));
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
				
		// Rows without a rack position are never sent.
		if (Funcoes.textoVazio(rackpos)) return;
		
		try
		{
			String resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, "", fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "N");

			// The equipment's reply is shown as a message, with 5000 instead of 10000 as the
			// duration when it starts with "Erro".
			if (resposta != null) 			
				equipamento.novaMensagem(resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
		}
		catch (java.lang.Exception e)
		{
			// Any failure is shown to the user through ErrorLogger and not propagated.
			ErrorLogger.mostraMensagem(parent, e.getMessage(), e.getStackTrace(), "AbaDefaultNaoEnviados (152)");
		}
	}
	
	/**
	 * Merges rows (Object[]) into one row per requisition and tube, joining the exam names. Only
	 * neighbouring rows are merged, so the input must already keep such rows together. The input
	 * list is emptied in both merging paths, and a new list is returned. With routine validation
	 * off and fewer than two rows, the input list itself is returned.
	 */
	protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException
	{   
		ArrayList nova = new ArrayList();
		int exameRotina = this.getColIndice("Exame da Rotina");
		int codigo = this.getColIndice("Código");
		int tubo = this.getColIndice("Tubo");
		int exames = this.getColIndice("Exame");
		int material = this.getColIndice("Cód. Mat.");
		int rack = this.getColIndice("Rack");
		
		if (equipamento.configuracao.getValidaRotinaExames())
		{
			Calendar c = Calendar.getInstance();
			// Calendar numbers weekdays from 1 (Sunday) to 7, and this number is what
			// BDUtil.verificaDiaDeRotina receives.
			int diaAtual = c.get(Calendar.DAY_OF_WEEK);
			for (int i = 0; i < lista.size(); i++)
			{
				Object[] temp = (Object[]) lista.get(i);	
				
	    	    // Each row is flagged in place in the "Exame da Rotina" cell, based on its branch,
	    	    // exam, material and today's weekday.
	    	    String filial = ((String)temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
	    	    temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String)temp[exames], (String)temp[material], diaAtual));
			}
			
			// temp holds the group being built; null means no group is open.
			Object[] temp = null;
			while(!lista.isEmpty()) 
			{
				Object[] prox = (Object[]) lista.remove(0);

				String reqa = temp != null ? (String)temp[codigo] : "";
				String reca = temp != null ? (String)temp[tubo] : "";
				String reqb = (String)prox[codigo];
				String recb = (String)prox[tubo];
				
				// exames que nao sao de rotinas ficam sozinhos
				if (!((Boolean)prox[exameRotina]).booleanValue())
				{
					// A non-routine row closes the open group and is added alone; resetting temp
					// keeps later rows from joining a group across it.
					if (temp != null) nova.add(temp.clone());
					nova.add(prox.clone());
					temp = null;
				}
				// agrupa exames de mesma rotina
				else if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb))
				{
					String a = (String) temp[exames];
					String b = (String) prox[exames];
					// Names are joined with a space: "GLI" followed by "URE" becomes "GLI URE".
					temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
				}
				else
				{
					// A routine row with a different requisition or tube closes the open group and
					// starts a new one.
					if (temp != null) nova.add(temp.clone());
					temp = prox;
				}
			}

			// The last open group is added after the loop.
			if (temp != null) nova.add(temp.clone());
			return nova;
		}
		
    	// Without routine validation every row can merge, and the rack position is kept too.
    	if (lista.size() >= 2)
    	{	
    		Object[] temp = (Object[]) lista.remove(0);
    		while(!lista.isEmpty()) 
    		{
    			Object[] prox = (Object[]) lista.remove(0);
    			
    			String reqa = (String)temp[codigo];
    			String reca = (String)temp[tubo];
    			String racka = (String)temp[rack];
    			
    			String reqb = (String)prox[codigo];
    			String recb = (String)prox[tubo];
    			String rackb = (String)prox[rack];
    			
    			if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb))
    			{
    				String a = (String) temp[exames];
    				String b = (String) prox[exames];
    				temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
    				// After this, the rack cell holds rackb when rackb is filled, otherwise racka:
    				// "A1" merged with "" stays "A1".
    				if (!Funcoes.textoVazio(racka))
    					temp[rack] = racka;
    				if (!Funcoes.textoVazio(rackb))
    					temp[rack] = rackb;
    			}
    			else
    			{
					nova.add(temp.clone());
					temp = prox;
    			}    			
    		}

			nova.add(temp.clone());
    		return nova;
    	}
    		
		return lista;
	} 
}
