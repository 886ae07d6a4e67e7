/*
 * Speaks ASTM to the ORPHEE AL22 analyser over the serial port. enviarRequisicao stores the
 * request in inherited fields, looks up exams, sample type and patient data in the database, and
 * builds a header record, a patient record, one order record per expanded exam and a termination
 * record in tx_list. It then frames those records, arms the send timer and writes ENQ to open the
 * exchange. Incoming text goes through the RecordParser set up in the constructor, and mythic22al
 * feeds it a recorded sample session for testing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mythic22al;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class InterfaceListener extends InterfaceASTMListener
{
	public InterfaceListener()
	{
		super();
		// The parser is linked back to this listener before it is registered, so the records it
		// parses reach this instance.
		RecordParser parser = new RecordParser();
		parser.setInterfaceASTMListener(this);
		super.setASTMRecordParser(parser);
		// The name goes into the header record's sender field, and the 50-character limit caps the
		// patient name sent in the patient record.
		INSTRUMENT_NAME = "ORPHEE AL22";
		MAX_PATIENT_NAME_CHARS = 50;
	}
	
	@Override
	public String getErroTraduzido(String erro)
	{
		// sem tradução de erros
		return null;
	}
	
	/** envio de requisição ASTM */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao)
	{
		try
		{
			// The lists are created on first use and cleared on each call, so records from an
			// earlier request are never sent again.
			if(tx_list==null)
			{
				tx_list = new MemoryList<String>();
			}
			if(rx_list==null)
			{
				rx_list = new MemoryList<String>();
			}
			tx_list.clear();
			rx_list.clear();
			
			// The fields keep the caller's values as given; the zero-filling further down changes
			// only the local parameters.
			this.fil_codigo   = fil_codigo;
			this.int_codigo   = int_codigo;
			this.req_codigo   = req_codigo;
			this.pac_nome     = pac_nome;
			this.pac_sexo     = pac_sexo;
			this.req_idade    = pac_idade;
			this.req_data     = data;
			this.req_hora     = hora;
			this.mco_codigo   = mco_codigo;
			this.rec_codigo   = rec_codigo;
			this.pac_exames   = pac_exames;
			// Splitting on single spaces with limit 0 drops trailing empty entries: "HEMO PLT "
			// gives ["HEMO", "PLT"].
			this.exames       = pac_exames.split(" ",0);
			this.ultima_acao  = acao;
	
			//limitar o número de caracteres do nome do paciente
			Statement st = Conexao.getStatement();
			String short_name = StringUtil.removerAcentos(pac_nome);
			// Accents are removed before the length check. A 60-character name keeps its first 50
			// characters.
			if(short_name.length()>MAX_PATIENT_NAME_CHARS)
			{
				short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
			}
			fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
			req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
			// The sample ID is the zero-filled branch, request and tube codes joined in that
			// order. It is used both as the laboratory patient ID and as the sample ID of every
			// order.
			StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
			rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
			codigo.append(rec_codigo);
			ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
			// The sample type comes from the first exam and its material, read before expansion,
			// so the exam list must not be empty. Otherwise the index error ends in the catch
			// below.
			String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
			// Exams are first split into their parts and then mapped to alternatives, both through
			// the same statement, which is closed only after both steps.
			exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
			exa_lista = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
			Conexao.fecharStatement(st);
	
			
			//starts the protocol
			String patient_id1 = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
			String patient_id2 = null;
			Date d = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
			String pac_nascimento = "";
			// Without a stored birth date the field is sent empty; otherwise a date is written
			// like 19900101.
			if(d!=null)
			{
				pac_nascimento = Funcoes.formataData("yyyyMMdd", d);
			}
			tx_list.add( ASTMStandard.getDefaultHeaderRecord( DELIMITERS, PASSWORD, INSTRUMENT_NAME, null,null,HOST_NAME, INSTRUMENT_SYSTEM_VERSION, "E 1394-97"));
			if(tx_list.size() < 0)
			{
				throw new Exception("Não foi possível montar o cabeçalho de envio");
			}
			tx_list.add(getPatientRecord(1, patient_id1, codigo.toString(), patient_id2, short_name,pac_sexo , pac_nascimento, null, null, null));
			if(tx_list.size() < 0)
			{
				throw new Exception("Não foi possível  montar o registro do paciente");
			}
			for(ExameMaterial alternativo:exa_lista)
			{
				// Each expanded exam becomes its own order record with priority "R", delivery data
				// "0000" and the request's rack position.
				tx_list.add( getOrderRecord(1, codigo.toString(), alternativo, "R", "0000", acao, tipo_amostra, rackposition, "O"));
			}
			if(tx_list.size() < 0)
			{
				throw new Exception("Não foi possível montar o registro da requisicao");
			}
			tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
			if(tx_list.size() < 0)
			{
				throw new Exception("Não foi possível montar o rodapé de envio");
			}
			// Framing has to follow the last record. The read position is reset and the counter
			// zeroed so the handshake starts from the first frame.
			tx_list = makeFrames(tx_list);		
			tx_list.resetUltimoLido();
			setTX(TIME_TX);
			tx_counter = 0;
			// ENQ inicia a transmissão
			getPortaCOM().write(String.valueOf((char)05));
			return "Enviando requisição de " + pac_nome;
		}
		catch(Exception e)
		{
			// Any failure, database or port, is logged, and the pending SQL work goes to
			// Conexao.anulaSQL. The message is returned instead of thrown, and its "Erro" prefix
			// sets it apart from the success text.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
			try
			{
				Conexao.anulaSQL();
			} catch (SQLException e1)
			{
				ErrorLogger.mostraMensagem(null, e1.getMessage(), e1.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}
		
	/**
	 * Builds one ASTM order record ending in a carriage return. Only the sequence, sample ID, exam
	 * name after "^^^", priority, delivery data with a leading "0", sample type and rack position
	 * are filled in. An empty sample type becomes "STANDARD" and a null rack position becomes
	 * "00000", so with "0000" the delivery field reads "00000".
	 */
	private String getOrderRecord(int sequence, String sampleId, ExameMaterial canalExame, String priorty, String deliverData, String action, String tipoAmostra, String rackPos, String report_type)
	{
		StringBuilder record = new StringBuilder("O");
		record.append("|").append(sequence);
		record.append("|").append(sampleId);
		record.append("|").append("");
		record.append("|^^^").append(canalExame.getNomeExame());
		record.append("|").append(priorty);
		record.append("|");
		record.append("|").append("0"+deliverData);
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|").append(Funcoes.textoVazio(tipoAmostra)?"STANDARD":tipoAmostra);//nome do tipo de amostra
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|").append(rackPos==null?"00000":rackPos);
		record.append("|^");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|||||");
		record.append('\r');
		return record.toString();
	}
	
	
	/**
	 * Builds the ASTM patient record ending in a carriage return. Null fields become empty, except
	 * a null sex, which is sent as "U". The name is followed by an empty field and then the birth
	 * date and sex, as in the test line "P|1|TEST PID 1|…|TEST ID||19900101|M".
	 */
	private String getPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String patient_id3, String pac_nome, String pac_sexo, String pac_nascimento, String med_nome, String comment, String location)
	{
		StringBuilder record = new StringBuilder("P");
		record.append("|").append(patient_sequence);
		record.append("|").append(patient_id==null?"":patient_id);
		record.append("|").append(laboratory_pid==null?"":laboratory_pid);
		record.append("|").append(patient_id3==null?"":patient_id3);
		record.append("|").append(pac_nome==null?"":pac_nome);
		record.append("|");
		record.append("|").append(pac_nascimento==null?"":pac_nascimento);
		record.append("|").append(pac_sexo==null?"U":pac_sexo);
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|").append(med_nome==null?"":med_nome);
		record.append("|").append(comment==null?"":comment);
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|");
		record.append("|").append(location==null?"":location);
		record.append("|||||||||");
		record.append('\r');
		return record.toString();
	}
	
	/** método para testes durante o desenvolvimento da interface */
	@Override
	public void teste()
	{
		// Runs the recorded AL22 session below through the parser.
		mythic22al();
	}
	
	/**
	 * rotina de teste <br>
	 */
	public void mythic22al()
	{
		// Sends a full sample session through parse in protocol order: header, patient, order, 22
		// results, an M record with alert and flag strings, and the terminator. Each line is
		// written with bracketed control-character names and passed through TestesInterface.arruma
		// before parsing. The request number fills the patient and order sample-ID fields.
		String req = "7001133703";
		parse(TestesInterface.arruma("[STX]H|\\^&|||ORPHEE AL22|||||LIS_ID||P|E 1394-97|20110211033633[CR]"));
		parse(TestesInterface.arruma("[STX]P|1|TEST PID 1|"+req+"|34|TEST ID||19900101|M|||||HOUSE|comment|||||||||||NY|||||||||[CR]"));
		parse(TestesInterface.arruma("[STX]O|1|"+req+"|34|^^^DIF|R||20000||||||||STANDARD|||||00000|^||||F|||||[CR]"));
		parse(TestesInterface.arruma("[STX]R|1|^^^WBC|0 |10e2/uL|4 to 12 |LL||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|2|^^^RBC|0 |10e4/uL|4 to 6 |LL||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|3|^^^HGB|.....|g/dL|11.0 to 17.0|||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|4|^^^HCT|0.0 |%|35.0 to 55.0|LL||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|5|^^^PLT|0.0 |10e4/uL|150.0 to 400.0|LL||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|6|^^^LYM|0 |10e3/uL|1 to 5 |LL||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|7|^^^MON|0 |10e3/uL|0 to 1 |L||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|8|^^^NEU|0 |10e3/uL|2 to 8 |LL||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|9|^^^LYM%|0.0 |%|25.0 to 50.0|LL||F||||20110211033633[CR]"));
		parse(TestesInterface.arruma("[STX]R|10|^^^MON%|0.0 |%|2.0 to 10.0|LL||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|11|^^^NEU%|0.0 |%|50.0 to 80.0|LL||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|12|^^^MCV|.....|fL|80.0 to 100.0|||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|13|^^^MCH|.....|pg|26.0 to 34.0 |||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|14|^^^MCHC|.....|g/dL|31.0 to 35.5 |||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|15|^^^RDW|.....|%|10.0 to 16.0 |||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|16|^^^MPV|.....|fL|7.0 to 11.0 |||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|17|^^^PCT|.....|%|0.200 to 0.500|||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|18|^^^PDW|.....|%|10.0 to 18.0 |||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|19|^^^EOS|0 |10e3/uL|0 to 0 |N||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|20|^^^BAS|0 |10e3/uL|0 to 0 |N||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|21|^^^EOS%|0.0 |%|0.0 to 5.0 |N||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]R|22|^^^BAS%|0.0 |%|0.0 to 2.0 |N||F||||20110211033633|[CR]"));
		parse(TestesInterface.arruma("[STX]M|1|Alert=00011010000000|Flag=000000000000000[CR]"));
		parse(TestesInterface.arruma("[STX]L|1|N[CR]"));
	}
}
