/*
 * Extends the default not-sent tab with a "Rack" header button that opens a RequisicaoRack dialog
 * over the same exam table. transmiteExames turns one table row into a request. It splits the code
 * into branch prefix and remainder, swaps in the rack position and child tube when curva is set,
 * and passes the result to equipamento.enviarRequisicao. agrupaExamesMesmaRequisicao merges rows
 * that share code and tube into one row with the exams joined by spaces.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000plus;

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
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AbaExamesNaoEnviadosRack extends AbaDefaultNaoEnviados {
	
	private JButton buttonRack = new BotaoNavegavel("Rack", 'A');
	JPanel panel_rack = new JPanel(new FlowLayout());	
	/**
	 * When true, transmiteExames uses rackPos and tuboFilho instead of the row's "Rack" and "Tubo"
	 * cells, so both must be set before sending.
	 */
	private boolean curva;
	private int tuboFilho;
	private String rackPos;
	private String tuboDigitado;

	public AbaExamesNaoEnviadosRack(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
		// Runs after super and the field initializers, so jPanelHeader, buttonRack and panel_rack
		// all exist when the panel is built.
		configPanelRack();
	}
	
	public boolean isCurva() {
		return curva;
	}

	public void setCurva(boolean curva) {
		this.curva = curva;
	}

	public int getTuboFilho() {
		return tuboFilho;
	}

	public void setTuboFilho(int tuboFilho) {
		this.tuboFilho = tuboFilho;
	}	
	
	public void setRackPos(String rackPos) {
		this.rackPos = rackPos;
	}
	
	private void configPanelRack() {
		Border b = ComponenteFactory.novoTitledEtchedBorder("Rack");
		panel_rack.setBorder(b);
                ((FlowLayout)panel_rack.getLayout()).setVgap(0);
                ((FlowLayout)panel_rack.getLayout()).setHgap(0);
                buttonRack.setMargin(new Insets(2,5,2,5));
				buttonRack.setPreferredSize(new Dimension(50,20));
				panel_rack.add(buttonRack);
		jPanelHeader.add(panel_rack, BorderLayout.WEST);
		buttonRack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rack();
			}
		});		
	}
	
	private void rack() {
		// Column positions are looked up by header text so the dialog reads the same table model
		// as this tab; "Interface" is passed in two argument slots.
		RequisicaoRack tela = new RequisicaoRack( parent, equipamento, exames,
				getColIndice("C\u00f3digo"),
				getColIndice("Paciente"),
				getColIndice("Exame"),
				getColIndice("Rack"),
				getColIndice("Tubo"),
				getColIndice("Interface"),
				getColIndice("C\u00f3d. Mat."),
				false,
				this, 
				getColIndice("Interface"),
				getColIndice("Cod. Apoiado"),
				getColIndice("Tubos Filhos"));
		tela.setVisible( true );		
	}

	/**
	 * Stores the typed tube, then sends through the two-argument form.
	 */
	public void transmiteExames( final int row, String exames, String tuboDigitado ) {
		this.tuboDigitado = tuboDigitado;
		transmiteExames( row, exames );
	}
	
	@Override
	public void transmiteExames(final int row, String exames) {
		// A negative row or an empty table sends nothing.
		if (row >= 0 && tabelaExames.getRowCount() > 0) {
			String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("C\u00f3digo"));
			String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
			String mco_codigo =	(String) tabelaExames.getValueAt(row, getColIndice("C\u00f3d. Mat."));			
			String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
			String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
			String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
			String req_codigoApoiado = (String) tabelaExames.getValueAt(row, getColIndice( "Cod. Apoiado"));
			HashMap<String,String> mapaParametros = new HashMap<String,String>();
			// The supported-unit code goes in the parameter map only when it is non-empty.
			if ( !Funcoes.textoVazio(req_codigoApoiado) ){
				mapaParametros.put( "codigoApoiado", req_codigoApoiado );
			}			
			String pac_exames = "";
			// An empty exams argument falls back to the row's own "Exame" cell.
			if (Funcoes.textoVazio(exames)) {
				pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
			} else {
				pac_exames = exames;
			}
			String hora = TempoUtil.getCurrentTime();
			String data = TempoUtil.getCurrentDateBr();
			String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
			// The first getDigitosTuboFilial characters are the branch, and the rest is the
			// request code: with 2 digits, "0112345" gives "01" and "12345".
			String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));			
			req_codigo = req_codigo.substring( ParametrosGerais.getDigitosTuboFilial() );
			if ( curva ) {
				rackpos = rackPos;
				// The child tube number is formatted by Funcoes.preencheZero to the configured
				// tube-digit width.
				rec_codigo = Funcoes.preencheZero( tuboFilho, ParametrosGerais.getDigitosTuboTubo() );
			}
			try {
				String resposta = equipamento 
					.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, 
							rackpos, "", fil_codigo, int_codigo, req_codigo, mco_codigo, 
							rec_codigo, pac_exames, "N", mapaParametros );
				if (resposta != null) {
					// A reply starting with "Erro" is shown with 5000 rather than 10000 as the
					// last argument.
					equipamento.novaMensagem( resposta, 0, resposta.startsWith("Erro") ? 5000 : 10000);
				}				
			} catch (Exception ex) {
				// Any failure in sending is only reported through ErrorLogger and is not rethrown.
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex
						.getStackTrace(),
						"AbaDefaultNaoEnviados (152)");
			}
		}
	}	
	
	 /**
	  * Each row is an Object[]; the input list is emptied by remove(0), and merged rows are added
	  * to the new list as clones, except when a list of fewer than two rows is returned unchanged.
	  */
	 protected ArrayList agrupaExamesMesmaRequisicao(ArrayList lista) throws SQLException {
	        ArrayList nova = new ArrayList();          
	 			int exameRotina =getColIndice("Exame da Rotina");
	            int codigo = getColIndice("C\u00f3digo");
	            int tubo = getColIndice("Tubo");
	            int exames = getColIndice("Exame");
	            int material = getColIndice("C\u00f3d. Mat.");
	            int rack = getColIndice("Rack");
	            
	            if (equipamento.configuracao.getValidaRotinaExames()) {

	                // Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday, and each
	                // row's "Exame da Rotina" cell is filled from BDUtil.verificaDiaDeRotina for
	                // its branch, exam, material and this day.
	                Calendar c = Calendar.getInstance();
	                int diaAtual = c.get(Calendar.DAY_OF_WEEK);

	                for (int i = 0; i < lista.size(); i++) {
	                    Object[] temp = (Object[]) lista.get(i);

	                    String filial = ((String)temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
	                    temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String)temp[exames], (String)temp[material], diaAtual));
	                }
	                Object[] temp = null;
	                // temp holds the group being built, and each next row either joins it or ends
	                // it.
	                while (!lista.isEmpty()) {

	                    Object[] prox = (Object[]) lista.remove(0);

	                    //considerando o proximo como o mesmo tubo
	                    String reqa = temp != null ? (String) temp[codigo] : "";
	                    String reca = temp != null ? (String) temp[tubo] : "";
	                    String reqb = (String) prox[codigo];
	                    String recb = (String) prox[tubo];
	                    // A row not on its routine day is never merged: the open group is flushed,
	                    // the row is added alone, and grouping restarts.
	                    if (!((Boolean) prox[exameRotina]).booleanValue()){ //nao sera possivel agrupar
	                        if (temp != null) {
	                            nova.add(temp.clone());
	                        }
	                        nova.add(prox.clone());
	                        temp = null;
	                        continue;
	                    }
	                    // Code and tube are compared ignoring case; a match appends the exam, so
	                    // "GLI" followed by "URE" becomes "GLI URE".
	                    if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
	                        String a = (String) temp[exames];
	                        String b = (String) prox[exames];
	                        temp[exames] = new StringBuilder( a ).append( " " ).append( b ).toString();
	                    } else {
	                        if (temp != null) {
	                            nova.add(temp.clone());
	                        }
	                        temp = prox;
	                    }
	                }
	                if (temp != null) {
	                    nova.add(temp.clone());
	                }
	                return nova;
	            } else { //comportamento padrao
	                // Lists with zero or one row are returned as the same instance.
	                if (lista.size() >= 2) {
	                    Object[] temp = (Object[]) lista.remove(0);
	                    while (!lista.isEmpty()) {
	                        Object[] prox = (Object[]) lista.remove(0);

	                        //considerando o proximo como o mesmo tubo
	                        String reqa = (String) temp[codigo];
	                        String reca = (String) temp[tubo];
	                        String racka = (String) temp[rack];
	                        String reqb = (String) prox[codigo];
	                        String recb = (String) prox[tubo];
	                        String rackb = (String) prox[rack];

	                        if (reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
	                            String a = (String) temp[exames];
	                            String b = (String) prox[exames];
	                            temp[exames] = new StringBuilder( a ).append( " " ).append( b ).toString();
	                            // A non-empty rack from the later row overrides the earlier one:
	                            // "R1" then "" keeps "R1", and "R1" then "R2" gives "R2".
	                            if ( !Funcoes.textoVazio( racka ) ) {
	                            	temp[rack] = racka;
	                            }
	                            if ( !Funcoes.textoVazio( rackb ) ) {
	                            	temp[rack] = rackb;
	                            }
	                        } else {
	                            nova.add(temp.clone());
	                            temp = prox;
	                        }
	                    }
	                    // The last open group is flushed after the loop.
	                    nova.add(temp.clone());
	                } else {
	                    return lista;
	                }
	                return nova;
	            }
	    }
	
}
