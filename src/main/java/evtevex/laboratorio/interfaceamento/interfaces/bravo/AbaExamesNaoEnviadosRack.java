/*
 * Shows the tab of exams not yet sent, with a Rack button, and sends rows to the equipment. The
 * Rack panel is added to the west side of the inherited header, and its button opens
 * RequisicaoRack with the table's column indices. transmiteExames reads one row, splits the filial
 * prefix off the request code and passes all fields to equipamento.enviarRequisicao.
 * agrupaExamesMesmaRequisicao merges adjacent rows that have the same request and tube into one
 * row whose exam names are joined by spaces. It can also keep apart the exams that are not due on
 * the current routine day.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bravo;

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
	// BOTAO Rack
	private JButton buttonRack   = new BotaoNavegavel("Rack",'A');
	
	// PAINEL Rack
	JPanel panel_rack = new JPanel(new FlowLayout());
	
	public AbaExamesNaoEnviadosRack(JFrame parent,AbstractInterfaceamento equip)
	{
		super(parent,equip);
    	configPanelRack();
	}
	
	/**
	 * Configura o painel do Rack
	 */	
	private void configPanelRack()
	{
    	Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
    	panel_rack.setBorder(b);
    	((FlowLayout)panel_rack.getLayout()).setVgap(0);
    	((FlowLayout)panel_rack.getLayout()).setHgap(0);
    	buttonRack.setMargin(new Insets(2,5,2,5));
    	buttonRack.setPreferredSize(new Dimension(50,20));
    	panel_rack.add(buttonRack);
    	// The panel goes into the WEST slot of the inherited header, so that header is expected to
    	// use a BorderLayout.
    	jPanelHeader.add(panel_rack,BorderLayout.WEST);

    	buttonRack.addActionListener(new ActionListener() 
		{
    		public void actionPerformed(ActionEvent e) { rack(); }
    	});
	}
	
	/**
	 * Abre o dialog de inclusao do RACK e manda exames para o equipamento
	 */
	private void rack() 
	{
        // Columns are looked up by their header text, so renaming a header breaks these indices.
        // The false flag marks the not-sent tab (the pending tab passes true), and this tab is
        // handed to the dialog.
        RequisicaoRack tela = new RequisicaoRack(parent,equipamento,exames,getColIndice("Código"),getColIndice("Paciente"),getColIndice("Exame"),getColIndice("Rack"),getColIndice("Tubo"),getColIndice("Interface"),getColIndice("Cód. Mat."),false,this);
        tela.setVisible(true);
	}
	
	@Override
	public void transmiteExames(int row,String exames)
	{
		// Does nothing for a negative row (no selection) or an empty table.
		if (row >= 0 && tabelaExames.getRowCount() > 0)
		{
			String req_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Código"));
			String rec_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Tubo"));
			String mco_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Cód. Mat."));
			String pac_sexo   = (String)tabelaExames.getValueAt(row,getColIndice("S"));
			String pac_idade  = (String)tabelaExames.getValueAt(row,getColIndice("Ide"));
			String pac_nome   = (String)tabelaExames.getValueAt(row,getColIndice("Paciente"));
			// An empty exames argument falls back to the row's whole Exame column, so a caller can
			// send a subset of exams or the full row.
			String pac_exames = (Funcoes.textoVazio(exames)) ? (String)tabelaExames.getValueAt(row,getColIndice("Exame")) : exames;
			
			String hora       = TempoUtil.getCurrentTime();
			String data       = TempoUtil.getCurrentDateBr(); 

			String rackpos    = (String)tabelaExames.getValueAt(row,getColIndice("Rack"));

			// The first getDigitosTuboFilial characters of Código are the filial and the rest is
			// the request code. With 2 digits, '0112345' gives filial '01' and request '12345'.
			// Código must be at least that long, and this runs outside the try below.
			String fil_codigo = req_codigo.substring(0,ParametrosGerais.getDigitosTuboFilial());
			
			String int_codigo = (String)tabelaExames.getValueAt(row,getColIndice("Interface"));
			
			req_codigo        = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
			
			// No urgency is sent from this tab; ExamesProntos passes its chosen priority in this
			// position.
			String urgencia   = "";

			try
			{
				String resposta = equipamento.enviarRequisicao(pac_nome,pac_sexo,pac_idade,data,hora,rackpos,urgencia,fil_codigo,int_codigo,req_codigo,mco_codigo,rec_codigo,pac_exames,"N");
				// A null reply shows nothing. Replies beginning with "Erro" are shown with 5000
				// instead of 10000 as the third argument.
				if (resposta != null)
					equipamento.novaMensagem(resposta,0,(resposta.startsWith("Erro")) ? 5000 : 10000);
			}
			catch (Exception ex)
			{
				// Any failure from enviarRequisicao is shown to the user instead of propagating.
				ErrorLogger.mostraMensagem(parent,ex.getMessage(),ex.getStackTrace(),"AbaDefaultNaoEnviados (152)");
			}
		}
	}
	
	/**
     * Devolve os exames que podem ser enviados em uma requisicao
     */	
	protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException
    {
    	// Both grouping paths consume lista through remove(0) and may edit its row arrays in
    	// place; nova receives clones.
    	ArrayList nova = new ArrayList();
    	
		int exameRotina = getColIndice("Exame da Rotina");
		int codigo      = getColIndice("Código");
		int tubo        = getColIndice("Tubo");
		int exames       = getColIndice("Exame");
		int material    = getColIndice("Cód. Mat.");
		int rack        = getColIndice("Rack");

		// Agrupa os exames considerando os dias de rotina
		if (equipamento.configuracao.getValidaRotinaExames())
		{
			// Uses today's Calendar.DAY_OF_WEEK in the default time zone, so which exams count as
			// due depends on the day this runs.
			Calendar c = Calendar.getInstance();
			int diaAtual = c.get(Calendar.DAY_OF_WEEK);
			
			for (int i = 0;i < lista.size();i++)
			{
				Object[] temp = (Object[])lista.get(i);
				String filial = ((String)temp[codigo]).substring(0,ParametrosGerais.getDigitosTuboFilial());
				// Every row gets its Boolean before grouping starts, so the unboxing below always
				// finds a flag set by this pass.
				temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial,(String)temp[exames],(String)temp[material],diaAtual));
			}
			
			// temp is the open group; null means no group is open.
			Object[] temp = null;
			while (!lista.isEmpty())
			{
				Object[] prox = (Object[])lista.remove(0);
				
				String reqa = (temp != null) ? (String)temp[codigo] : "";
				String reca = (temp != null) ? (String)temp[tubo]   : "";
				
				String reqb = (String)prox[codigo];
				String recb = (String)prox[tubo];
	
				// Verifico se eh um exame da rotina a ser enviado nesse dia
				if (!(Boolean)prox[exameRotina])
				{
					if (temp != null)
						nova.add(temp.clone());
					nova.add(prox.clone());
					temp = null;
				}
				// Se pertence a mesma requisicao concatena os exames
				else if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb))
				{
					String a = (String)temp[exames];
					String b = (String)prox[exames];
					temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
				}
				else
				{
					if (temp != null)
						nova.add(temp.clone());
					temp = prox;
				}
			}
			// Adds the last open group.
			if (temp != null)
				nova.add(temp.clone());
			
			return nova;
		}
		else
		{
			// With fewer than two rows there is nothing to merge, and lista itself is returned.
			if (lista.size() >= 2)
			{
				Object[] temp = (Object[])lista.remove(0);
				while (!lista.isEmpty())
				{
					Object[] prox = (Object[])lista.remove(0);
					String reqa = (String)temp[codigo];
					String reca = (String)temp[tubo];
					String racka = (String)temp[rack];
		
					String reqb = (String)prox[codigo];
					String recb = (String)prox[tubo];
					String rackb = (String)prox[rack];
		
		
					// Matches request and tube ignoring case. For example, (R1,T1,'GLI'),
					// (R1,T1,'URE'), (R2,T1,'HB') become (R1,T1,'GLI URE') and (R2,T1,'HB').
					if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb))
					{
						String a = (String)temp[exames];
						String b = (String)prox[exames];
						temp[exames] = new StringBuilder(a).append(" ").append(b).toString();
						// The merged row keeps a non-empty Rack, and the later row's value wins
						// when both rows have one.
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
				// The last group is still open when the loop ends.
				nova.add(temp.clone());
				return nova;
			}
			else
				return lista;
		}
    }

}
