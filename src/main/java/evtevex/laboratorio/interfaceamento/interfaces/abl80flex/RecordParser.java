/*
 * Turns the ASTM records of a received message into stored exam results. Records arrive one at a
 * time from InterfaceListener.parse and share state through exame_atual. An order record first
 * saves the exam built so far, then resolves the requisition's branch, requisition and tube codes
 * plus the interface and LIS exam codes into a new map. Each following result record adds one
 * analyte value under a gasometria_* key. A lookup or validation failure fires an exception
 * message to the listener and, in most cases, sets exame_atual to null, so later result records
 * are skipped until the next order record.
 */
package evtevex.laboratorio.interfaceamento.interfaces.abl80flex;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *     Classe responsável por fazer o parse dos records referentes a payload TEXT encontrados no frame

 */
public class RecordParser extends ASTMRecordParser {

	//método principal chamado para processar cada um dos records dos frames
	@Override
	public void recordFound(String record) throws Exception {
		// Records with no recognised type identifier, or with a type not listed below, are
		// ignored.
		String record_type = ASTMStandard.getRecordTypeIdentifier(record);

		if( record_type!=null ){
			if( record_type.equals(ASTMStandard.RECORD_TYPE_HEADER) ) {
				trataHeaderRecord(record);
			}
			else if( record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT) ){
				trataPatientRecord(record);
			}
			else if( record_type.equals(ASTMStandard.RECORD_TYPE_ORDER) ){
				trataOrderRecord(record);
			}
			else if( record_type.equals(ASTMStandard.RECORD_TYPE_RESULT) ){
				trataResultRecord(record);
			}
			else if( record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT) ){
				trataCommentRecord(record);
			}
			else if( record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST) ){
				trataRequestRecord(record);
			}
			else if( record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION) ){
				trataTerminationRecord();
			}
		}
	}

	@Override
	protected void trataOrderRecord(String record) throws Exception{
		// A new order record is the point where the previous exam's collected results are written,
		// so an order must come before its results.
		if( exame_atual!=null ) salvaExame(exame_atual);
		
		exame_atual = new HashMap<String, Object>();

		Map<Integer, String> order_fields =
			ASTMStandard.parseDefaultOrderRecord(record);

		// Action code and report type are kept so trataResultRecord can refuse cancelled orders;
		// salvaExame strips them before saving.
		exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
		exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));
		
		String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
		Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID( instSID );

		// Utiliza o Sample ID do pedido; se o mesmo estiver em branco, utiliza o sys_sample_id
		String req_codigo = order_fields.get( ASTMStandard.ORDER_FIELD_SAMPLE_ID );
		// A null or empty sample ID falls back to the system sample ID parsed from the order's
		// system SID field.
		if( req_codigo==null || req_codigo.equals("") ) req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);

		// A null code also fails parseLong and takes the error path.
		try{
			//testa se o número da requisição é válido
			Long.parseLong(req_codigo);
		}
		catch(Exception ex){
			//se não for, dispara msg de erro para equipamento e encerra a subrotina
			StringBuilder msg = new StringBuilder();
			msg.append("Resultados recebidos para requisição ");
			msg.append("não existente ou não interfaceada: ");
			msg.append(req_codigo);
			
			equip.fireExcecaoEncontrada(msg.toString());
			exame_atual = null;
			return;
		}
			
		//se for válido..
		int qtde = ParametrosGerais.getDigitosTuboFilial()+
				ParametrosGerais.getDigitosTuboRequisicao()+
				ParametrosGerais.getDigitosTuboTubo();
		// Example with 2 branch, 6 requisition and 2 tube digits: qtde is 10, and a padded
		// 10-character code "0112345603" splits into fil_codigo "01", rec_codigo "03" and
		// req_codigo "123456".
		req_codigo = Funcoes.preencheZero(req_codigo,qtde);

		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());

		String rec_codigo = req_codigo.substring( req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		req_codigo = req_codigo.substring(
				ParametrosGerais.getDigitosTuboFilial(),
				req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

		//preenche a chave primária para salvar em exame_atual
		equip.parseOrderTestIDField( order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID) );

		// From here on, the local equip shadows the field with the InterfaceListener cast used for
		// the exam lookups.
		InterfaceListener equip = 
			(InterfaceListener) this.equip;
		
		String emi_alternativo = InterfaceListener.NOME_EXAME;
		
		// The interface code is first looked up under the fixed exam name GASO.
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(FIL_CODIGO, fil_codigo);
		exame_atual.put(REC_CODIGO, rec_codigo);
		exame_atual.put(REQ_CODIGO, req_codigo);

		// exame_atual is kept here with a null INT_CODIGO, so trataResultRecord can still try the
		// analyte's own key.
		if( int_codigo==null ){
			equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado na interface "+
					"para requisição "+fil_codigo+" "+
					req_codigo+" "+
					rec_codigo);
			return;
		}
		//verifica se existe código LIS associado ao código do aparelho, se não der dá excessão
		ExameMaterial exame = equip.getReqExameLIS( fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo );
		if(exame==null){
			equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para " +
					"requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
			exame_atual = null;
			return;
		}
		// Exam name and material from the LIS record are stored with the exam; trataResultRecord
		// replaces them for each result.
		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
	}

	@Override
	protected void trataResultRecord(String record) throws SQLException {

		// Results that follow a failed or cancelled order have no exam to attach to and are
		// dropped.
		if( exame_atual==null ) return;

		String action_code = (String) exame_atual.get(ACTION_CODE);
		String report_type = (String) exame_atual.get(REPORT_TYPE);
		// Cancelling also discards the results already collected for this order, because
		// exame_atual is dropped before salvaExame can see it.
		if(  action_code!=null && action_code.equals("Q") ) {
			//não deixa salvar exames cancelados
			exame_atual = null;
			return;
		}
		else if( report_type!=null && report_type.equals("X") ) {
			//não deixa salvar exames cancelados
			exame_atual = null;
			return;
		}

		Map<Integer, String> result_fields =
			ASTMStandard.parseDefaultResultRecord(record);

		String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
		String req_codigo = (String) exame_atual.get(REQ_CODIGO);
		String rec_codigo = (String) exame_atual.get(REC_CODIGO);
	
		// Field 3 is split on ^ with limit -1 so empty components are kept; the first non-blank
		// one is the analyte label. For example, "^^^pH" gives "pH", which parseCampo maps to
		// "gasometria_ph".
		String itm = result_fields.get(3);
		String[] campos = itm.split("\\^", -1);
		String campo = "";
		for (String c : campos) {
			if( !Funcoes.textoVazio(c) ){
				campo = c;
				break;
			}
		}
		campo = parseCampo(campo);
		// Field 4 holds the result value.
		String resultado =
			result_fields.get(4);
		
		//verifica se existe código LIS associado ao código do aparelho
		//se não tiver deve-se mandar uma excessão
		
		String emi_alternativo = InterfaceListener.NOME_EXAME;
		boolean campoAlternativo = false;
		
		InterfaceListener equip = 
			(InterfaceListener) this.equip;

		//Verificar se exame existe com o nome genérico
		String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
		if (Funcoes.textoVazio(int_codigo)){
			//Verificar se exame existe com o nome do campo
			int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, campo);
			campoAlternativo = true;
			emi_alternativo = campo;
			if (Funcoes.textoVazio(int_codigo)){
				equip.fireExcecaoEncontrada("Código INT do exame não encontrado para " +
										"requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
				exame_atual = null;
				return;
			}
		}
		
		ExameMaterial exame = equip.getReqExameLIS( fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo );
		if(exame==null){
			equip.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para " +
										"requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
			exame_atual = null;
			return;
		}

		// Each result overwrites the exam codes, so salvaExame uses those of the order's last
		// result record.
		exame_atual.put(INT_CODIGO, int_codigo);
		exame_atual.put(EXA_CODIGO, exame.getNomeExame());
		exame_atual.put(MCO_CODIGO, exame.getCodigoMaterial());
		// The decimal point becomes a comma and a bare edge gets a zero: "7.41" gives "7,41", ".5"
		// gives "0,5" and "7." gives "7,0".
		resultado = resultado.replaceAll("\\.", ",");
		// se começar com , concatena com 0
		if (resultado.startsWith(",")) resultado = "0" + resultado;
		if ((resultado.length() >= 1) && (resultado.charAt(resultado.length() - 1) == ',')) resultado = resultado + "0";
		
		// The value is stored under the mapped key, or under the raw label if parseCampo knows
		// none; salvaExame passes every such remaining entry on.
		exame_atual.put(campo, resultado);

		String flags = result_fields.get(ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
		// Abnormal flags go under one shared key, so a later result's flag replaces an earlier
		// one.
		if( flags!=null && !flags.equals("") && !Funcoes.textoVazio(campo) )
			exame_atual.put("flag_alerta", flags);
	}
	
	/**
	 * Case-insensitive, first-match lookup from the instrument's analyte labels to the
	 * gasometria_* keys stored in exame_atual and shown by the finished-exam tab columns; an
	 * unknown label, including an empty one, is returned unchanged.
	 */
	private String parseCampo(String campo){
		if (campo.equalsIgnoreCase("pH"))
			return "gasometria_ph";
		else if (campo.equalsIgnoreCase("PCO2"))
			return "gasometria_pco2";
		else if (campo.equalsIgnoreCase("PO2"))
			return "gasometria_po2";
		else if (campo.equalsIgnoreCase("PO2(T)"))
			return "gasometria_po2t";
		else if (campo.equalsIgnoreCase("Na+"))
			return "gasometria_na";
		else if (campo.equalsIgnoreCase("K+"))
			return "gasometria_k";
		else if (campo.equalsIgnoreCase("Cl-"))
			return "gasometria_cl";
		else if (campo.equalsIgnoreCase("tHb"))
			return "gasometria_thb";
		else if (campo.equalsIgnoreCase("SO2"))
			return "gasometria_so2";
		else if (campo.equalsIgnoreCase("Hct"))
			return "gasometria_hct";
		else if (campo.equalsIgnoreCase("tCO2(P)"))
			return "gasometria_ctco2p";
		else if (campo.equalsIgnoreCase("RI"))
			return "gasometria_ri";
		else if (campo.equalsIgnoreCase("ABE"))
			return "gasometria_be";
		else if (campo.equalsIgnoreCase("pH(T)"))
			return "gasometria_pht";
		else if (campo.equalsIgnoreCase("PCO2(T)"))
			return "gasometria_pco2t";
		else if (campo.equalsIgnoreCase("pO2(A),T"))
			return "gasometria_pao2t";
		else if (campo.equalsIgnoreCase("pO2(A)"))
			return "gasometria_pao2";
		else if (campo.equalsIgnoreCase("HCO3-"))
			return "gasometria_chco3";
		else if (campo.equalsIgnoreCase("RI,T"))
			return "gasometria_rit";
		else if (campo.equalsIgnoreCase("CA++"))
			return "gasometria_caa";
		else if (campo.equalsIgnoreCase("Lac"))
			return "gasometria_lac";
		else if (campo.equalsIgnoreCase("AaDpO2"))
			return "gasometria_aado2";
		else if (campo.equalsIgnoreCase("AaDpO2,T"))
			return "gasometria_aado2t";
		else if (campo.equalsIgnoreCase("a/ApO2"))
			return "gasometria_aa02";
		else if (campo.equalsIgnoreCase("a/ApO2,T"))
			return "gasometria_aao2t";
		else if (campo.equalsIgnoreCase("SBE"))
			return "gasometria_brecf";
		else if (campo.equalsIgnoreCase("Anion gap"))
			return "gasometria_anion_gap";
		else if (campo.equalsIgnoreCase("Anion gap (K+)"))
			return "gasometria_anion_gap_k";
		else if (campo.equalsIgnoreCase("Ca(7.4)"))
			return "gasometria_caado2";
		else if (campo.equalsIgnoreCase("SBC"))
			return "gasometria_chco3st";
		else if (campo.equalsIgnoreCase("tCO2(B)"))
			return "gasometria_ctco2";
		else if (campo.equalsIgnoreCase("tO2"))
			return "gasometria_ctco2";
		else if (campo.equalsIgnoreCase("cBase(B,ox)"))
			return "gasometria_cbevt";
		else if (campo.equalsIgnoreCase("cBase(Ecf,ox)"))
			return "gasometria_cbevv";
		
		return campo;
	}

	@Override
	protected void salvaExame(Map<String, Object> dados) throws Exception{
		// Removing the key fields leaves only analyte values and the flag in dados, which is then
		// handed whole to atualizarDadosExame; the caller's map is changed in place.
		String fil_codigo = (String) dados.remove(FIL_CODIGO);
		String int_codigo = (String) dados.remove(INT_CODIGO);
		String req_codigo = (String) dados.remove(REQ_CODIGO);
		String exa_codigo = (String) dados.remove(EXA_CODIGO); 
		String mco_codigo = (String) dados.remove(MCO_CODIGO);
		String rec_codigo = (String) dados.remove(REC_CODIGO);

		dados.remove(ACTION_CODE);
		dados.remove(REPORT_TYPE);

		// Two statements are opened for the updates and closed after the loop.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		// The same values are written to every exam row that BDUtil returns for the branch,
		// interface code, requisition and tube.
		List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo,
				req_codigo, rec_codigo);
		
		for (BDExame exame : exames) {
			equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,exame.getExame(),
					exame.getMaterial(), int_codigo,dados);
		}
		
		Conexao.fecharStatement(st,st2);
	}
}
