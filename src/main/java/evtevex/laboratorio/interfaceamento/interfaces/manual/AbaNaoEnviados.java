/*
 * Shows requisition exams still pending send to an equipment interface and sends them one row at a
 * time. loadExames reads pending rows (ier_situacao 0) with filters taken from the first
 * configured equipment, groups them, and fills tabelaExames and the exames list. transmiteExames
 * reads one row's cells, calls equipamento.enviarRequisicao, shows the reply, records error lines
 * when configured and can print a collection label on a background thread. When built with rack
 * sending on, a header panel opens RequisicaoRack with a running counter that the dialog's outcome
 * then adjusts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.manual;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.componentes.PanelBotoes;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

	private JButton buttonRack = new BotaoNavegavel("Rack",'A');
	private JButton buttonZeraContador = new BotaoNavegavel("Zera contador",'C');
	PanelBotoes panel_rack = new PanelBotoes("Rack");
	
	/**
	 * Running rack number: rack() raises it before opening the dialog, then sets it to the
	 * dialog's last rack or lowers it back; the zero button resets it.
	 */
	private int contador = 0;
	
	private boolean envioPorRack = false;
	/**
	 * Set only by the four-argument constructor; when true, each non-null send reply also triggers
	 * a collection label print.
	 */
	private boolean imprimirEtiquetaColetaAutomatica = false;

	public int getContador() {
		return contador;
	}
	
	public void setContador(int contador) {
		this.contador = contador;
	}
	
	/**
	 * With this constructor no rack panel is added and label printing stays off.
	 */
	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
		 
	}

	/**
	 * envioPorRack only decides whether the rack panel and its listeners are added.
	 */
	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip, boolean envioPorRack, boolean imprimirColetaAutomatica) {
		super(parent, equip);

		this.imprimirEtiquetaColetaAutomatica = imprimirColetaAutomatica;
		if(envioPorRack)configPanelRack();
	}

	/**
	 * Places the Rack and Zera contador buttons in the west of jPanelHeader and wires them to
	 * rack() and to resetting the counter.
	 */
	protected void configPanelRack() {

		panel_rack.addButton(buttonRack, null, 'a', "Faz o envio por rack");
		panel_rack.addButton(buttonZeraContador, new Insets(2, 0, 2, 0),'c', "Zera o contador de envio por rack");

		jPanelHeader.add(panel_rack, BorderLayout.WEST);
		
		buttonRack.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rack();
			}
		});
		buttonZeraContador.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// After a reset the next rack() hands the dialog number 1.
				setContador(0);
			}
		});
	}

	private void rack() {

		// Columns are located by header text, so column order does not matter; ++contador passes
		// the next number, e.g. counter 3 gives the dialog 4.
		evtevex.laboratorio.interfaceamento.interfaces.manual.RequisicaoRack tela = 
			new evtevex.laboratorio.interfaceamento.interfaces.manual.RequisicaoRack(parent, equipamento, exames,
																				 getColIndice("Código"), 
																				 getColIndice("Paciente"),
		  	 	   														    	 getColIndice("Exame"), 
		  	 	   														    	 getColIndice("Rack"), 
		  	 	   														    	 getColIndice("Tubo"),
		  	 	   														    	 false, this, ++contador, false);
		
		
		tela.setVisible(true);
		// On OK the counter takes the dialog's last rack (say 6 if racks 4 to 6 were used);
		// otherwise the decrement undoes the pre-increment, back to 3.
		if (tela.isOk()) {
			setContador(tela.getLastRack());			
		} else {
			setContador(getContador()-1);
		}
	}
	
	

	public void transmiteExames(int row, String exames) {
		// A negative row (nothing selected) or an empty table sends nothing.
		if (row < 0 || tabelaExames.getRowCount() <= 0)return;
		
		String req_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Código"));
		String rec_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Tubo"));
		String mco_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
		String pac_sexo = (String)tabelaExames.getValueAt(row, getColIndice("S"));
		String pac_idade = (String)tabelaExames.getValueAt(row, getColIndice("Ide"));
		String pac_nome = (String)tabelaExames.getValueAt(row, getColIndice("Paciente"));
		// A non-empty exames argument replaces the row's Exame cell.
		String pac_exames = Funcoes.textoVazio(exames)?(String)tabelaExames.getValueAt(row, getColIndice("Exame")):exames;
		String hora = TempoUtil.getCurrentTime();
		String data = TempoUtil.getCurrentDateBr();
		String rackpos = (String)tabelaExames.getValueAt(row, getColIndice("Rack"));
		// The Código cell is padded filial followed by padded requisition; with 2 filial digits,
		// "0312345" yields filial "03" and requisition "12345".
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String int_codigo = (String)tabelaExames.getValueAt(row, getColIndice("Interface"));
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
		
		// req_codigo is reassigned above, so final copies are needed for the anonymous print
		// thread to capture them.
		final String requisicao = req_codigo;
		final String examesColeta = pac_exames;
		
		String resposta = null;
		try {
			
			// Any exception from the equipment call is caught at the end and shown with parent as
			// owner.
			resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null, 
											fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, "N");
			
			if (resposta != null) {
				// The third argument is 5000 when the reply starts with "Erro" and 10000
				// otherwise.
				equipamento.novaMensagem(resposta, 
						0, 
						resposta.startsWith("Erro")?5000:10000);
				
				// Unlike the startsWith check above, indexOf matches "Erro" anywhere in the reply;
				// the error key rebuilds the full code as filial, requisition and tube padded to
				// getDigitosTuboTubo digits.
				if (resposta.indexOf("Erro") >= 0 && equipamento.configuracao.getPularLinhaErroAutoenvio()) {
					String req = fil_codigo + req_codigo;
					req += Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
					equipamento.addLinhaErro(req, pac_exames);
				}
				// Printing runs for any non-null reply, error replies included, and off the
				// calling thread so the send returns at once.
				if(imprimirEtiquetaColetaAutomatica){
					new Thread("Thread - imprimir etq coleta automatica") {
						public void run() {
							
							try {
								// Exams are split on single spaces; a non-numeric material code
								// makes parseInt throw, which lands in the catch below.
								Impressao.imprimirEtiquetaColeta(fil_codigo, requisicao, examesColeta.split(" "), new int[] {Integer.parseInt(mco_codigo)}, true);
								Conexao.arquivaSQL();
							} catch (Exception ex) {
								// A failure of the annul call is swallowed so the original print
								// error is the one shown.
								try {Conexao.anulaSQL();} catch (Exception ei) {}
								// No parent window is passed because this runs on the background
								// thread.
								ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbaNaoEnviados (150)");
							}
						};
					}.start();
				}
			}
			
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace(), "AbaNaoEnviados (158)");
		}
	}

	protected void loadExames() {
		// The hourglass is cleared at the end even after an error, since the catch does not
		// rethrow.
		setAmpulheta(true);
		PreparedStatement ps = null;
		try {
			ArrayList dados_temp = new ArrayList();
			String recente = String.valueOf(0);
			StringBuilder query = new StringBuilder();
			query.append("select exr.exr_excluido, b.req_excluida ,a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
			query.append("b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
			query.append("a.ier_rackpos, a.int_codigo, exr.exr_situacao, ");
			query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
			query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev, ");
			query.append("(b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente ");	
			// The multiguia column exists only when guide grouping is on; the ORDER BY below
			// refers to it under the same flag.
			if(ParametrosGerais.isAgruparGuiasInterface()) query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
			// This select column, the examerequisicaorecipiente join below and the read of
			// codigoApoiado per row all depend on the same flag and must change together.
			if(exr_codigoapoiado) {
				query.append("  ,( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(exr.exr_codigoapoiado as varchar) end) as codigoApoiado  ");
			}
			
			// tubos filhos gerados pelo desmembramento do exame
			query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm"); 
			// Gives each row one array of child tube codes, empty when the exam was not split;
			// getTubosFilhos reads it.
			query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
			
			query.append("from interfaceexamerequisicao a ");
			query.append("left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
			query.append("left join examerequisicao exr on exr.fil_codigo = a.fil_codigo and exr.req_codigo = b.req_codigo and exr.exa_codigo = a.exa_codigo and exr.mco_codigo = a.mco_codigo ");
			if(exr_codigoapoiado){
				query.append(" left join examerequisicaorecipiente erc on erc.fil_codigo = b.fil_codigo and erc.req_codigo = exr.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
			}
			query.append("left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
			query.append("left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
			query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
			query.append(" and a.ier_situacao = ");
			query.append(recente);
			// Filters use only the first equipment in Variaveis.equipamentos; a non-empty list
			// {"1","2"} becomes in ('1', '2'), an empty or null list adds no filter.
			if (Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0) {
				query.append(" and b.col_codigo in ('");
				StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
				query.append("')");
			}
			if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0) {
				query.append(" and b.des_codigo in ('");
				StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
				query.append("')");
			}
			
			if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0) {
				query.append(" and b.sit_codigo in ('");
				StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
				query.append("')");
			}
			
			// With database ordering turned off no ORDER BY is added; the table sort after loading
			// still applies.
			if (!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
				if (ParametrosGerais.isAgruparGuiasInterface()) query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
				else query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
			}
			ps = Conexao.getPreparedStatement(query.toString());
			ResultSet rs = null;
			try {
				rs = ps.executeQuery();
				while(rs!=null && rs.next()) {
					
					String situacao = rs.getString("exr_situacao");
					boolean reqExcluida = rs.getBoolean("req_excluida");
					boolean exameExcluido = rs.getBoolean("exr_excluido");
					// Rows in situations T, A, F, R or N, or whose requisition or exam is flagged
					// deleted, are left out of the table.
					if ( situacao.equals("T") || situacao.equals("A")
										  || situacao.equals("F")
										  || situacao.equals("R")
										  || situacao.equals("N")
										  || reqExcluida 
										  || exameExcluido) 
						continue;

					Object linha[] = new Object[getColCount()];
				
					// Filial 3 with 2 digits and requisition 45 with 6 digits give "03000045", the
					// layout transmiteExames splits again.
					String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
					req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());
					// Age is the number, a space and the unit text from Tipos.tipoIdade for
					// req_anomes.
					String idade = String.valueOf(rs.getInt("req_idade"))+" "+
						  		   Tipos.tipoIdade(rs.getString("req_anomes"));
					java.util.Date ddata = rs.getDate("req_data");
					java.sql.Time hhora = rs.getTime("req_hora");
					String data = (ddata==null)?"":new SimpleDateFormat("dd/MM/yyyy").format(ddata);
					String hora = (hhora==null)?"":new SimpleDateFormat("HH:mm").format(hhora);
					String nome = limparNomePaciente(rs.getString("pac_nome"));
					// A name that is blank after cleaning is replaced by the code plus a notice so
					// the row stays identifiable.
					if (Funcoes.textoVazio(nome.trim()))
						nome = req_codigo+" Nome nao compativel com interfaceamento";
                    linha[getColIndice("Código")] = req_codigo;
                    linha[getColIndice("Exame")] = rs.getString("exa_codigo");
					linha[getColIndice("Paciente")] = nome;
					linha[getColIndice("S")] = rs.getString("pac_sexo");
					linha[getColIndice("Data")] = data;
					linha[getColIndice("Hora")] = hora;
					linha[getColIndice("Ide")] = idade;
					linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
					linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
					linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
					linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
					linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
					linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
					linha[getColIndice("Interface")] = rs.getString("int_codigo");
					linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
					// Defaults to an empty string so the cell is filled even when the
					// supported-code feature is off.
					linha[getColIndice("Cod. Apoiado")] = "";
					if(exr_codigoapoiado) linha[getColIndice("Cod. Apoiado")] = rs.getString("codigoApoiado");

					// The mother requisition is padded like Código so rows of one guide group
					// under one key; Código Temp. keeps the row's own code.
					if(ParametrosGerais.isAgruparGuiasInterface()){	
						String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
						multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
						linha[getColIndice("Multiguia")] = multiguia;
						linha[getColIndice("Código Temp.")] = req_codigo;
					}
					
					ArrayList<String> tubosFilhos = getTubosFilhos(rs);
					// Tubos Filhos stays null for exams with no child tubes.
					boolean exameDesmembrado = tubosFilhos.size() > 0;
					if (exameDesmembrado) {
						linha[getColIndice("Tubos Filhos")] = tubosFilhos;
					}
					dados_temp.add(linha);
				}
			} finally {
				if (rs != null) rs.close();
			}

			// The same flag that added the multiguia column picks grouping by guide or by
			// requisition.
			if(ParametrosGerais.isAgruparGuiasInterface()) dados_temp = agrupaExamesMultiGuia(dados_temp);
			else dados_temp = agrupaExamesMesmaRequisicao(dados_temp);

			tabelaExames.setData(dados_temp);
			// Re-sorts by the column the user last sorted, or column 0 when none is set (-1).
			tabelaExames.sortRowsByColumn((tabelaExames.getColunaOrdenada()==-1)?0:tabelaExames.getColunaOrdenada(), false, false);
			tabelaExames.grabFocus();
			// exames now holds the grouped rows, which rack() passes to RequisicaoRack.
			exames = dados_temp; 
			ps.close();

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
		setAmpulheta(false);
	}
}
