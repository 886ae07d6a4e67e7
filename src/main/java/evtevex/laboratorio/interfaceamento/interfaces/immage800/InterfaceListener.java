package evtevex.laboratorio.interfaceamento.interfaces.immage800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener{

    private ThreadRecebimento threadRecebimento;
    protected boolean hostQuery = false;
    private boolean semExames = false;
    private List<String> request = new ArrayList<>();

    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        MAX_PATIENT_NAME_CHARS = 32;
        HOST_NAME = "Evtevex";
        INSTRUMENT_NAME = "";
        INSTRUMENT_SYSTEM_VERSION = "1";
        threadRecebimento = new ThreadRecebimento(this);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String pac_exames, String acao) {
        try {
            tx_list.clear();
            rx_list.clear();
            this.req_codigo = req_codigo;
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            this.req_idade = pac_idade;
            this.req_data = data;
            this.req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            exames = pac_exames.split(" ", 0);
            this.ultima_acao = acao;
            this.curva = false;
            this.rec_tuboPai = "";
            examesFilho = new LinkedList<>();
            if(hostQuery)
            {
                ExameMaterial[] alternativos = null, listaCurva = null;
                Map<String, List<ExameMaterial>> alternativosCurva = null;
                String short_name = StringUtil.removerAcentos(pac_nome.trim()),
                       nome1 = "", nome2 = "", nome3 = "";
                if (short_name.indexOf(" ")>0)
                {
                    String[] names = short_name.split(" ");
                    if (names!=null && names.length>0)
                        nome1 = StringUtil.preencheString(names[0], 20, ' ', 0).substring(0, 18);
                    if (names!=null && names.length>1)
                        nome2 = StringUtil.preencheString(names[1], 20, ' ', 0).substring(0, 15);
                    if (names!=null && names.length>2)
                        nome3 = String.valueOf(names[2].charAt(0));
                }
                else if (short_name.length() > MAX_PATIENT_NAME_CHARS)
                    nome1 = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
                fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
                StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo),
                        sample_id =  new StringBuilder(fil_codigo).append(req_codigo);
                rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
                codigo.append(rec_codigo);
                Statement st = Conexao.getStatement();
                ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
                String exame = exa_lista[0].toString();
                List<ExameMaterial> exa_listaCurva = new ArrayList<>();
                exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
                String tipoAmostra = "";
                if(exa_lista!=null){
                    exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                    tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
                    if(Funcoes.textoVazio(tipoAmostra))
                        tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
                    alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                    alternativos = ExamesUtil.removeDuplicados(alternativos);
                }
                if(!exa_listaCurva.isEmpty()){
                    List<String> exameCurva = new ArrayList<>();
                    for (ExameMaterial exameMaterial : exa_listaCurva) {
                        exameCurva.add(exameMaterial.getNomeExame());
                    }
                    if(Funcoes.textoVazio(rec_tuboPai))
                        rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
                    if(Funcoes.textoVazio(tipoAmostra))
                        tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
                    listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
                    listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                    alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true, examesFilho);
                }
                Conexao.fecharStatement(st);
                if (Funcoes.textoVazio(tipoAmostra))
                {
                     if(exa_lista != null)
                     {
                        for (ExameMaterial ex : exa_lista)
                        {
                            tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo,ex.getString(), ex.getCodigo().toString(), int_codigo);
                            if (!Funcoes.textoVazio(tipoAmostra))
                                break;
                        }
                     }
                     if (Funcoes.textoVazio(tipoAmostra))
                     {
                         for (String exFilho : examesFilho)
                         {
                            tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
                            if (!Funcoes.textoVazio(tipoAmostra))
                                break;
                        }
                    }
                }
                tx_list.add(getDefaultHeaderRecord(DELIMITERS,
                            PASSWORD,HOST_NAME,
                            INSTRUMENT_SYSTEM_VERSION));
                StringBuilder patient_id = new StringBuilder();
                patient_id.append(fil_codigo).append(req_codigo);
                java.util.Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
                String sex = "U";
                if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("M"))
                   sex = "M";
                else if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("F"))
                   sex = "F";
                String[] dataPaciente = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
                String nomeMedico = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo);
                tx_list.add(getPatientRecord(1, patient_id.toString(),nome1, nome2,nome3,sex,dataNasc,dataPaciente, nomeMedico));
                int seq = 0;
                if (alternativos!=null && alternativos.length>0)
                {
                    tx_list.add(getOrderRecord(++seq,codigo.toString(),"","", codigo.toString(), alternativos, "R", tipoAmostra, hostQuery ? "Q" : "O",rackposition));
                }
                if(alternativosCurva!=null && alternativosCurva.size()>0){
                    String cod = sample_id.toString();
                    curva = true;
                    for(String key : alternativosCurva.keySet()){
                        sample_id.setLength(0);
                        sample_id.append(cod);
                        String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                        tx_list.add(getOrderRecord(++seq ,sample_id.append(tubo).toString(),"","", sample_id.append(tubo).toString(), alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), "R", tipoAmostra, hostQuery ? "Q" : "O",rackposition));
                    }
                }
                tx_list.add(getTerminationRecord());
                tx_list = makeFrames(tx_list);
                tx_list.resetUltimoLido();
                setTX(TIME_TX);
                tx_counter = 0;
                getPortaCOM().write(String.valueOf('\u0005'));
            }else {
                encerrarTransmissao();
                return "";
            }            
            return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            }
            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        }
    }
    
    private String getDefaultHeaderRecord(String delimiters,
			String password, String sender_name, String soft_version) {
		StringBuilder	record	= new StringBuilder("H|");
		record.append(delimiters==null ? "" : delimiters);
		record.append("||");
		record.append(password==null ? "" : password);
		record.append("|");
		record.append(sender_name==null ? "" : sender_name);
		record.append(soft_version==null ? "" : "^"+soft_version);
		record.append("||||||||1|");
		record.append(ASTMStandard.getCurrentMoment());
		record.append('\r');
		
		return(record.toString());
	}
    
    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo, String rec_codigo){
        try {
            semExames = true;
            if (tx_list==null) tx_list = new MemoryList<>();
            if (rx_list==null) rx_list = new MemoryList<>();
            tx_list.clear();

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS,
                        PASSWORD,HOST_NAME,
                        HOST_SYSTEM_VERSION,
                        null,
                        INSTRUMENT_NAME,
                        INSTRUMENT_SYSTEM_VERSION)
                );
            if (tx_list.size()<0)
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            String[] dataPaciente = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
            String nomeMedico = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo);
            tx_list.add(getPatientRecord(
                        1,
                        fil_codigo+req_codigo,
                        fil_codigo+req_codigo, "", "", "", null, dataPaciente, nomeMedico)
                );
            if (tx_list.size()<0)
                throw new Exception("Não foi possível montar o paciente de envio");
                tx_list.add(getOrderRecord(
                            1,
                            "","","", fil_codigo+req_codigo+rec_codigo, null,
                            "R","", hostQuery ? "Q" : "O","")
                    );
            if (tx_list.size()<0)
                throw new Exception("Não foi possível montar o paciente de envio");

            tx_list.add(getTerminationRecord());

            if (tx_list.size()<0)
                throw new Exception("Não foi possível montar o rodapé de envio");
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));
        }catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }
    
    /**
     * O record de pedido que envia os dados de uma requisição
     * para o equipamento.
     */
    private String getOrderRecord(
                int order_sequence, String sampleId,
                String sampleTray, String samplePos, String codBarra,
                ExameMaterial[] alternativos, String prioridade,
            String tipoAmostra, String reportType, String rackposition)
    {
        StringBuilder	record	= new StringBuilder("O|");

        record.append(order_sequence).append("|");

        // Campo ID da Amostra
        record.append(sampleId).append("^");
        record.append(rackposition).append("^").append("|");

        // Campo de exames solicitados.
        if (alternativos!=null && alternativos[0]!=null)
        {
           record.append("|^^^");
           record.append(alternativos[0].getNomeExame());

            for (int i = 1; i< alternativos.length; i++)
            {
                if (alternativos[i]== null)
                    continue;
                record.append("\\^^^");
                record.append(alternativos[i].getNomeExame());
            }
        }
        record.append("|");

        record.append("S").append("|||");

        // Data / Hora de coleta
        record.append(ASTMStandard.getCurrentMoment()).append("|");
        // Data / Hora de recebimento
        record.append(ASTMStandard.getCurrentMoment()).append("|");
        record.append("|N");
        record.append("||||");
        record.append("S").append("||||");
        record.append("||||||");
        // Report type
        record.append("O");


        record.append('\r');

        return(record.toString());
    }
    
    /**
     * O Record do paciente envia os dados do paciente da requisição
     * para o equipamento.
     */
    private String getPatientRecord(
                            int patient_sequence, String patient_id,
                            String pac_nome, String pac_nome2,String pac_nome3,String pac_sexo,java.util.Date dataNasc,
                            String[] dataPaciente, String nomeMedico)
    {
        StringBuilder	record	= new StringBuilder("P|");

        // Sequência logo após o header.
        record.append(patient_sequence).append("||");

        // Identificador do Paciente no sistema cliente.
        record.append(patient_id==null ? "":StringUtil.preencheString(patient_id, 15, ' ', 0));

        record.append("||");

        // Nome do paciente
        record.append(pac_nome).append("^").append(pac_nome2).append("^").append(Funcoes.textoVazio(pac_nome3) ? " ":pac_nome3).append("||");

        // Data de nascimento do Paciente
        record.append( dataNasc==null ? "" : Funcoes.formataData("yyyyMMdd", dataNasc)).append("^").append(dataPaciente[0]).append("^").append(dataPaciente[1]);

        // Sexo do Paciente
        record.append("|").append(pac_sexo);

        // Nome do médico que solicitou

        record.append("|||||");
        record.append(nomeMedico.length()>18 ? nomeMedico.substring(0, 18) : StringUtil.preencheString(nomeMedico, 18, ' ', 0)).append("||||||||||||||");

        return(record.toString());
    }
    
    /**
     * O record de fim de conteúdo, usado para terminar o envio
     * de registros para o equipamento.
     */
    private String getTerminationRecord()
    {
        StringBuilder	record	= new StringBuilder("L|1|N");

        record.append('\r');

        return(record.toString());
    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    protected void tratarAcknowledge() throws Exception
    {
        super.tratarAcknowledge();
        if(tx_list.isEmpty() && request.size() > 0)
        {
            Thread.sleep(6000);
            responseHostQuery();
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception{
        super.tratarEndOfTX();
        // Responde às consultas pendentes do equipamento
        if(hostQuery && !request.isEmpty())
            responseHostQuery();
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id)
    {
        try
        {
            String sampleId = starting_range.trim();
            hostQuery = true;
            if (!Funcoes.textoVazio(sampleId))
            {
                ArrayList<String> amostras = new java.util.ArrayList<>();
                if (sampleId.contains("\\"))
                    amostras = StringUtil.explode(sampleId.replaceAll("\\^", ""), "\\");
                else
                   amostras.add(sampleId.replaceAll("\\^", ""));
                if (amostras!=null && amostras.size()==1)
                {
                    String primeiraAmostra = amostras.get(0);
                }
                if (amostras!=null)
                {
                    for (String amostra: amostras)
                    {
                        if (Funcoes.textoVazio(amostra))
                        {
                            fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                            continue;
                        }
                        if(amostra.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()))
                        {
                            fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                            continue;
                        }
                        if (!request.contains(amostra)){
                             request.add(amostra);
                        }
                    }
                }
                if (!request.isEmpty())
                    hostQuery = true;
                else
                    fireExcecaoEncontrada(String.format("Pedido de amostra do aparelho sem nenhum Sample ID: %s", starting_range));
             }
             else
                fireExcecaoEncontrada("Pedido de amostra do aparelho sem nenhum Sample ID");
         } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }

    public void responseHostQuery(){
        try
        {
            if(request.isEmpty()) return;
            String sampleId = request.remove(0);
            String fil_codigo = sampleId.substring(0,ParametrosGerais.getDigitosTuboFilial()), req_codigo = "",rec_codigo = "";
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
            req_codigo = sampleId.substring(0,ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
            String pac_nome = null, pac_sexo = null, pac_idade = null, data = null, hora = null, prioridade = null,
                    int_codigo = null, mco_codigo = null, pac_exames = null, acao = "A";
            if(Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) return;
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba= equipamento.getTab(0);
            if(req != null){
                pac_exames = (String)req[aba.getColIndice("Exame")];
            }
            if(req == null){
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba= equipamento.getTab(1);
                if(Funcoes.textoVazio(pac_exames) && req != null && aba != null){
                    pac_exames = (String)req[aba.getColIndice("Exame")];
                }
                if(req != null){
                    pac_exames = pac_exames + " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for(Object[] r : reqs){
                        pac_exames = pac_exames + (String)r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim();
                }
            }
            if(req == null){
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if(req != null){
                    aba= equipamento.getTab(2);
                    pac_exames = "";
                    if(req != null){
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for(Object[] r : reqs){
                            if(Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7)
                               pac_exames = pac_exames + (String)r[aba.getColIndice("Exame")] + " ";
                        }
                        pac_exames = pac_exames.trim();
                    }
                    if(Funcoes.textoVazio(pac_exames)){
                        req = null;
                    }
                }
            }
            if(req != null){
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String)req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String)req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String)req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String)req[aba.getColIndice("Hora")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String)req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String)req[aba.getColIndice("Cód. Mat.")] : null;
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo,
                                 req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
            }else{
                enviarRequisicaoSemExame(fil_codigo, req_codigo, rec_codigo);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Smart Prime: Host Query Response");
            hostQuery = false;
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {
       if(semExames || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(pac_exames) ||
          Funcoes.textoVazio(rec_codigo) || Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(mco_codigo))
        {
            interromperTimer();
            getPortaCOM().write(String.valueOf('\u0004'));
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
            semExames = false;
        }
        else{

            if(tx_list.getUltimoLido() == tx_list.size()-1)  // Aguarda a ultima linha a ser enviada antes de
            {                                     // considerar o exame como enviado.
                Statement st = Conexao.getStatement();
                if (exames!=null)
                {
                    for (int i = 0; i<exames.length; i++)
                    {
                        if(!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()){
                            for(String exame : examesFilho){
                                int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame,mco_codigo);
                                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
                            }
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            if(BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai))
                            {
                                 atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            }
                        }else if(!examesFilho.isEmpty()){
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                        }else{
                            int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    }
                    Conexao.arquivaSQL();
                    String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
                    fireMensagemEnviada(new StringBuilder("Exame(s) ").append(acao).append(" com sucesso para ").append(pac_nome).toString(), 0, 10000);
                }
                else
                {
                    fireMensagemEnviada(new StringBuilder("Nenhum exame localizado para encerrar para ").append(pac_nome).toString(), 0, 10000);
                }
                Conexao.fecharStatement(st);
            }
            interromperTimer();   // Termina o envio do exame para o equipamento
            if(hostQuery)
                getPortaCOM().write(String.valueOf('\u0004'));
            if (ultima_acao.equals("N"))
            {
                firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
            }
            limpaDadosRequisicao();
            fireAtualizarTabela();
            fireAtualizarTabela(0);
            setIdle();
        }
        if(request.size() == 0)
        {
            hostQuery = false;
        }else
            getPortaCOM().write(String.valueOf('\u0005'));
    }

    @Override
    public void teste()
    {
        int op = JOptionPane.showOptionDialog(null, "Opção","Tipo teste", 0, 0, null,new String[]{"Query", "ACK", "Resultado","EOT"}, null);
        if(op == 0)
            query();
        else if(op == 1)
            confirmacaoACK();
        else if(op == 2)
            resultado();
        else if(op == 3)
            finalizaTransmissao();
    }

    protected void finalizaTransmissao(){
        handShakeCharReceived('\u0004');
    }

    protected void confirmacaoACK(){
        for(int i = 0;i<10;i++)
            handShakeCharReceived('\u0006');
    }

    private void query(){
        parse(equipamento.arruma("[STX]H|\\^&|||sender id text||||||||1|19930630151206[CR][ETX]FF[LINE]"));
        parse(equipamento.arruma("[STX]2Q|1|^010002701829\\^010002701828||||||||||O[CR][ETX]FF[LINE]"));
        parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]FF[LINE]"));
        finalizaTransmissao();
    }

    private void resultado(){
        String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?");
        String alternativo = JOptionPane.showInputDialog("Informe o alternativo do exame?");

        if(Funcoes.textoVazio(idAmostra) || Funcoes.textoVazio(alternativo)) return;

        parse(equipamento.arruma("[STX]1H|\\^&|||Beckman IMMAGE||||||||1|19960830133749[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]2P|1|||||||U[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]3O|1|010002701828^0^0^^1|||R||19960829000000||0.00||||||S|||1^1.00[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]4R|1|^^^G1^^^1^^0|1.77|mg/dL||||F[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]0L|1|N[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]1H|\\^&|||Beckman IMMAGE||||||||1|19960830133749[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]2P|1|||||||U[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]3O|1|010002701829^0^0^^1|||R||19960829000000||0.00||||||S|||1^1.00[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]4R|1|^^^G2^^^1^^0|2.77|mg/dL||||F[CR][ETX]4F[LINE]"));
        parse(equipamento.arruma("[STX]0L|1|N[CR][ETX]4F[LINE]"));
        handShakeCharReceived('\u0004');
        for(int i = 0;i<6;i++)
            handShakeCharReceived('\u0006');
        return;
    }
     
}
