/*
 * Ends an analyzer transmission. When the curva flag is set, each received exam's status is
 * written to the database, including a parent tube and its child exams, then the listener state is
 * reset and the result is announced. Otherwise the inherited Kermit handling runs. tuboPai, curva
 * and examesFilho are filled through the setters before encerrarTransmissao, which clears them in
 * the curva branch.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros250;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.padroes.kermit.InterfaceKermitListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceKermitListener {

	private String tuboPai;
	
	
	private boolean curva;
	/**
	 * Child exam codes gathered for the current transmission; cleared at the end of the curva
	 * branch.
	 */
	private List<String> examesFilho = new LinkedList<String>();
	/**
	 * Replaces the inherited recordParser with the Vitros 250 parser, so incoming records go
	 * through its trocaAlternativo mapping.
	 */
	public InterfaceListener() {
		super();
		RecordParser recordParser = new RecordParser(this);
		this.recordParser = recordParser;
		
		
	}
	
	
	
	
	
	
	public void setTuboPai(String tuboPai) {
		this.tuboPai = tuboPai;
	}




	public void setCurva(boolean curva) {
		this.curva = curva;
	}




	public boolean isCurva() {
		return curva;
	}




	public void addExameFilho(String exame) {
	this.examesFilho.add(exame);
	}
	
	
	
	
	
	public void encerrarTransmissao() throws Exception {
	if(this.curva) {
		//só atualiza os exames quando todas as curvas forem recebidas
		
		if(tx_list.getUltimoLido() == tx_list.size()-1) {
			Statement st = Conexao.getStatement();
		    if(exames != null) {
		    	for (int i = 0; i < exames.length; i++) {
		    		// With a non-empty parent tube and child exams, each child is updated first,
		    		// then the parent only if its whole group is pending.
		    		if(!Funcoes.textoVazio(tuboPai)  && this.curva && !examesFilho.isEmpty()) {
		    			for (String exame : this.examesFilho) {
		    				int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, 
		    						req_codigo, exames[i], mco_codigo, 
		    						tuboPai, exame, mco_codigo);
		    				// A status below 2 is stored as 1, and 2 or above as 3: for example 0
		    				// gives 1 and 4 gives 3.
		    				if(situacao >= 0){
		    					//atualiza a situacao do exame filho
		    					BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, 
		    							tuboPai,situacao < 2 ? 1 : 3);
		    					
		    				}else{
		    					// With no status found, the child's material comes from the first
		    					// exam BDUtil returns for the parent tube; the negative status
		    					// here always maps to 1.
		    					BDExame[] filho = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, 
		    	    					req_codigo, exames[i], 
		    	    					mco_codigo, tuboPai, 
		    	    					rec_codigo);
		    					if(filho != null) {
		    						
		    						BDUtil.setExmSituacaoFilho( st,fil_codigo, int_codigo, req_codigo, exames[i],
		    								mco_codigo, exame,filho[0].getMaterial(), tuboPai, situacao < 2 ? 1 : 3);
		    					}
		    					
		    				}
		    				
		    			}
		    			
		    			int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
		    					rec_codigo);
		    					// tuboPai is passed here where the other branches pass rec_codigo.
		    					if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, tuboPai)) {
		    						atualizarSituacaoExame(st, fil_codigo, req_codigo, tuboPai, exames[i], mco_codigo, int_codigo,  null, 
		    								situacao < 2 ? 1 : 3);
		    					}
		    			
		    		}else{
		    			//coloca o exame como finalizado tambem
		    			if(!examesFilho.isEmpty()){
		    				// The exam itself is updated first, then every child under rec_codigo
		    				// gets the same mapped status.
		    				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
		    						rec_codigo);		    			
		    				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo,  null, 
		    						situacao < 2 ? 1 : 3);
		    				//atualiza todos os filhos
		    				BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
		    				
		    			}else{
		    				int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
		    						rec_codigo);		    			
		    				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo,  null, 
		    						situacao < 2 ? 1 : 3);
		    			}
		    			
		    		}
		    		
				}
		    	
		    	// Called once, after every exam in the array has been processed.
		    	Conexao.arquivaSQL();
		    	
		    	// An action of "C" reports the exams as deleted, any other as sent.
		    	String acao = (ultima_acao.equals("C")) ? "excluido(s)" : "enviado(s)";		    	
		    	
		    	fireMensagemEnviada("Exame(s) "+ acao +" com sucesso para " + pac_nome, 0, 10000);
		    	}else{
		    		
				fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
			}
			Conexao.fecharStatement(st);
			
		}
			
		this.curva = false;
		this.tuboPai = "";
		this.examesFilho.clear();
		interromperTimer();
		// Only a new request ("N") reports the patient; its fields are passed before
		// limpaDadosRequisicao runs.
		if (ultima_acao.equals("N"))
			firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade,	req_data, req_hora, pac_exames);
		fireAtualizarTabela(0);
		limpaDadosRequisicao();
		setIdle();
		
	}else{
		super.encerrarTransmissao();
	}
	}
	
	
	
	
	
	
	
	/**
	 * Test helper: asks for a sample id, returns on cancel, pads the id to 12 characters and
	 * parses two hard-coded frames through equipamento.arruma.
	 */
	public void teste(){
		
		String req = "0102360304";
		req = JOptionPane.showInputDialog("Informe o Id da amostra");
		if(req == null)
			return;
		if(req.length()<12)
			req = StringUtil.preencheString(req, 12, ' ', 1);
		parse(equipamento.arruma(
				
				
				"[SOH]p\"D1025190615[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]" + req
				+"[SP][SP][SP][SP][SP]10'41.0002[SP][SP][SP][SP]8.3[SP][SP]000}!NO"
				+"[SP]RESULT060MK[CR]"
				));
		parse(equipamento.arruma(
				"[SOH]J-DENSPF}##NO[SP]RESULT060MENSPF}|5811[SP][SP][SP][SP][SP][SP]]"
				+"3[CR]"
				
				));
		

		
	}
	
}
