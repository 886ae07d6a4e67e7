package evtevex.laboratorio.interfaceamento.interfaces.miura200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.interfaces.miurahostquery.InterfaceConfiguracao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener
{
    private ThreadRecebimento threadRecebimento;

    private List<String> request = new ArrayList<String>();
    protected boolean hostQuery = false;
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener()
    {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        this.MAX_PATIENT_NAME_CHARS = 100;        
        this.HOST_NAME = "HOST-1";
        threadRecebimento = new ThreadRecebimento(this);
        
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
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
                ArrayList<String> amostras = new ArrayList<String>();
                if (sampleId.contains("\\"))
                {
                    amostras = StringUtil.explode(sampleId, "\\");
                }
                else
                {
                    amostras.add(sampleId);
                }
                // Caso seja ALL, enfileira todas as requisições da aba
                if (amostras != null && amostras.size() == 1)
                {
                    String amostra = amostras.get(0);
                    if (!Funcoes.textoVazio(amostra) && amostra.equalsIgnoreCase("ALL"))
                    {
                        amostras.remove(0);
                        ArrayList exames = getExamesAba(0);
                        if (exames != null && (exames.size() > 0))
                        {
                            PanelAbaAbstrata   aba        = equipamento.getTab(0);
                            for (Object linha : exames)
                            {
                                if (!(linha instanceof Object[])) continue;
                                Object[] linhaArray = (Object[])linha;
                                String req = (String) linhaArray[aba.getColIndice("Código")];
                                String tubo = (String) linhaArray[aba.getColIndice("Tubo")];
                                request.add(req + Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo()));
                            }
                        }
                        else
                        {
                            fireExcecaoEncontrada(String.format("Nenhuma requisição encontrada para %s ", sampleId));
                        }
                    }
                }
                if (amostras != null)
                {
                    for (String amostra : amostras)
                    {
                        if (Funcoes.textoVazio(amostra))
                        {
                            fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                            continue;
                        }
                        /*
                        __________agrupamento         + __________requisicao       + ______tubo
                        99999999 --> fil_codigo
                                    99999 --> req_codigo
                                               99 --> tubo_codigo
                        */
                        if ((amostra.trim().length() != (ParametrosGerais.getDigitosTuboFilial()+
                                                         ParametrosGerais.getDigitosTuboRequisicao()+
                                                         ParametrosGerais.getDigitosTuboTubo()) ))
                        {
                            fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                            continue;
                        }
                        if (!request.contains(amostra))
                        {
                           request.add(amostra);
                        }
                    }
                }
                if (!request.isEmpty())
                {
                    hostQuery = true;
                }
                else
                {
                    fireExcecaoEncontrada(String.format("Pedido de amostra do aparelho sem nenhum Sample ID: %s", starting_range));
                }
            }
            else
            {
                fireExcecaoEncontrada("Pedido de amostra do aparelho sem nenhum Sample ID");
            }
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace());
        }
    }
    
    public void responseHostQuery()
    {
        try
        {
            
            if (request.isEmpty())
            {
                return;
            }
            
            String sampleId = request.remove(0);
            
            //_________fil_codigo__________________req_codigo__________recipiente
            //9999999999________99999999999________999999999999
            
            String fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());                    
            
            String req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            String rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());
            String pac_nome = null;
            String pac_sexo = null, pac_idade = null, data= null, hora= null, prioridade= null,int_codigo= null,mco_codigo= null;
            
            StringBuilder pac_exames = new StringBuilder("");
            String acao = "A";

            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) pac_exames.append((String) req[aba.getColIndice("Exame")]);
            String situacao = null;
            if (req == null) //Exame Reflexo
            {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (req != null)
                {
                    aba = equipamento.getTab(2);
                    
                    if (req != null)
                    {
                            String tuboPai = (String) req[aba.getColIndice("Tubo")];
                            tuboPai = Funcoes.preencheZero(tuboPai, ParametrosGerais.getDigitosTuboTubo());
                            List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai, ABA_PRONTOS);
                            for (Object[] r : reqs)
                            {
                                if ((Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2) && (Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7))
                                {
                                    situacao = (String)r[aba.getColIndice("Sit")];
                                    String exame = (String)r[aba.getColIndice("Exame")];
                                    mco_codigo = (String)req[aba.getColIndice("Cód. Mat.")];
                                    int_codigo =  (String)req[aba.getColIndice("Interface")];
                                    //if teste composto
                                    if (BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai))
                                    {
                                        pac_exames.append(exame).append(" ");
                                        continue;
                                    }
                                    
                                    BDExame[] filhos = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exame, mco_codigo, tuboPai.equals(rec_codigo) ? rec_codigo : tuboPai);
                                    if (filhos != null)
                                    {
                                        for (BDExame f : filhos)
                                        {
                                            if (Funcoes.preencheZero(f.getRecipienteFilho(), ParametrosGerais.getDigitosTuboTubo()).equals(rec_codigo))
                                            {
                                                if (f.getSituacao() > 2 && f.getSituacao() < 7)
                                                {
                                                    pac_exames.append(f.getExame()).append(" ");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    }
                }
            }
            if (req != null && !Funcoes.textoVazio(pac_exames.toString()))
            {
                pac_nome    = (aba.getColIndice("Paciente")>=0?(String) req[aba.getColIndice("Paciente")]:null);
                pac_sexo    = (aba.getColIndice("S")>=0?(String) req[aba.getColIndice("S")]:null);
                data        = (aba.getColIndice("Data")>=0?(String) req[aba.getColIndice("Data")]:null);
                hora        = (aba.getColIndice("Hora")>=0?(String) req[aba.getColIndice("Hora")]:null);
                int_codigo  = (aba.getColIndice("Interface")>=0?(String) req[aba.getColIndice("Interface")]:null);
                mco_codigo  = (aba.getColIndice("Cód. Mat.")>=0?(String) req[aba.getColIndice("Cód. Mat.")]:null);
                
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo,
                                 rec_codigo, pac_exames.toString().trim(), acao);
            }
            else
            {
                fireExcecaoEncontrada(String.format("Nenhuma requisição encontrada para a amostra %s %s %s", fil_codigo, req_codigo, rec_codigo));
                if (!request.isEmpty())
                {
                    responseHostQuery();
                }
            }
            
            
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace());
        }
    }
    
    @Override
    protected void tratarAcknowledge() throws Exception
    {
        super.tratarAcknowledge();
        if (tx_list.isEmpty() && request.size() > 0)
        {
            Thread.sleep(6000);
            responseHostQuery();
        }
    }

    public void limparWorklistEnvio()
    {
        request.clear();
    }

    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo)
    {
        try
        {
            if (tx_list == null)
            {
                tx_list = new MemoryList<String>();
            }
            if (rx_list == null)
            {
                rx_list = new MemoryList<String>();
            }

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD,
                    HOST_NAME, HOST_SYSTEM_VERSION,
                    null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            tx_list.add(getPatientRecord(1, fil_codigo + req_codigo, fil_codigo + req_codigo, "", "", ""));

            if (tx_list.size() < 0)
            {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }

            tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));

            if (tx_list.size() < 0)
            {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;

            // ENQ
            getPortaCOM().write(String.valueOf('\u0005'));
        }
        catch (Exception e)
        {
            // voltar situacao anterior dos exames;
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try
            {
                Conexao.anulaSQL();
            }
            catch (SQLException ex)
            {
                ErrorLogger.mostraMensagem(null, ex.getMessage(),
                        ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }


    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
                                   String data, String hora, String rackposition,
                                   String prioridade, String fil_codigo, String int_codigo,
                                   String req_codigo, String mco_codigo, String rec_codigo,
                                   String pac_exames, String acao)
    {

        try
        {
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
            this.exames = pac_exames.split(" ", 0);

            this.ultima_acao = acao;
            this.curva = false;
            this.rec_tuboPai = "";
            this.examesFilho = new LinkedList<String>();
            
            ExameMaterial[] alternativos = null, listaCurva = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;

            // pode ter vindo acentos...
            String short_name = StringUtil.removerAcentos(pac_nome);

            if (short_name.length() > this.MAX_PATIENT_NAME_CHARS)
            {
                short_name = short_name.substring(0, this.MAX_PATIENT_NAME_CHARS);
            }

            // tokens
            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(rec_codigo);
            
            Statement st = Conexao.getStatement();
            
            // buscar exames do tubo
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
            String exame = exa_lista[0].toString();
            
            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            String tipo_amostra = "";
            if (exa_lista != null)
            {
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
                tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);
                if (Funcoes.textoVazio(tipo_amostra))
                {
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
                }
                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                alternativos = ExamesUtil.removeDuplicados(alternativos);
            }
            
            if (!exa_listaCurva.isEmpty())
            {
                List<String> exameCurva = new ArrayList<String>();
                for(ExameMaterial exameMaterial : exa_listaCurva)
                {
                    exameCurva.add(exameMaterial.getNomeExame());
                }
                if (Funcoes.textoVazio(rec_tuboPai))
                {                    
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
                    if (Funcoes.textoVazio(rec_tuboPai))
                    {
                        rec_tuboPai = rec_codigo;                        
                    }                    
                }
                if (Funcoes.textoVazio(tipo_amostra))
                {
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
                }
                listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
                listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));

                boolean todosTubosCurva = false;
                if (!Funcoes.textoVazio(rec_tuboPai) && Funcoes.isNumeric(rec_tuboPai))
                {
                    todosTubosCurva = (Integer.parseInt(rec_codigo) == Integer.parseInt(rec_tuboPai));
                }
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true, examesFilho, todosTubosCurva);
                
            }
            Conexao.fecharStatement(st);
            if (Funcoes.textoVazio(tipo_amostra))
            {
                if (exa_lista != null)
                {
                    for(ExameMaterial ex : exa_lista)
                    {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
                        if (!Funcoes.textoVazio(tipo_amostra))
                        {
                            break;
                        }
                    }
                }
                if (Funcoes.textoVazio(tipo_amostra))
                {
                    for(String exFilho : examesFilho)
                    {
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
                        if (!Funcoes.textoVazio(tipo_amostra))
                        {
                            break;
                        }
                    }
                }
            }
            if (Funcoes.textoVazio(tipo_amostra)) tipo_amostra = "S";
            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD,
                    HOST_NAME, HOST_SYSTEM_VERSION,
                    null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            
            String t; // temporary string for return values
            
            StringBuilder patient_id = new StringBuilder();
            patient_id.append(fil_codigo).append(req_codigo);

            Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);            
            String laboratory_pid = null;
            
            String tipoPaciente = "";
            if (configuracao.getModoHostQuery())
            {
                String tipo = Funcoes.calculaAnoMes(Funcoes.formataData(dataNasc));                
                tipoPaciente = configuracao.getTipoPacienteOutros();
                if (tipo.equalsIgnoreCase("D"))
                {
                    String idade = Funcoes.calculaIdade(Funcoes.formataData(dataNasc), false);
                    if (Funcoes.isNumeric(idade))
                    {
                        if (Integer.parseInt(idade) <= 28)
                        {
                            tipoPaciente = configuracao.getTipoPacienteRecemNascido();
                        }
                    }                    
                }
                else
                {
                    if (pac_sexo.equalsIgnoreCase("M"))
                    {
                        tipoPaciente = configuracao.getTipoPacienteHomem();
                    }
                    else if (pac_sexo.equalsIgnoreCase("F"))
                    {
                        tipoPaciente = configuracao.getTipoPacienteMulher();
                    }
                }
            }
            t = getPatientRecord(1, patient_id.toString(), short_name, "", pac_sexo, Funcoes.formataData("yyyyMMdd", dataNasc));
            tx_list.add(t);

            int seq = 0;

            if (alternativos != null && alternativos.length > 0)
            {
                for (ExameMaterial exameMaterial : alternativos)
                {
                    seq++;
                     t = getOrderRecord(seq, codigo.toString(), exameMaterial, "R", tipo_amostra, tipoPaciente);
                     tx_list.add(t);
                }
            }
            
            if (alternativosCurva != null && alternativosCurva.size() > 0)
            {
                String cod = sample_id.toString();
                curva = true;
                for (String key : alternativosCurva.keySet())
                {
                    sample_id.setLength(0);
                    sample_id.append(cod);
                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    seq++;
                    t = getOrderRecord(seq, sample_id.append(tubo).toString(), alternativosCurva.get(key).get(0), "R", tipo_amostra, tipoPaciente);
                    
                    tx_list.add(t);
                }
            }

            t = ASTMStandard.getDefaultTerminationRecord("N");
            tx_list.add(t);

            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            if (acao.equalsIgnoreCase("A") && !hostQuery)
            {
                tx_list.clear();
                encerrarTransmissao();
                return "";
            }
            else
            {
                setTX(TIME_TX);
                tx_counter = 0;
                // ENQ
                getPortaCOM().write(String.valueOf('\u0005'));
                return "Enviando requisição de " + pac_nome;
            }
        }
        catch (Exception e)
        {
            // voltar situacao anterior dos exames;
            ErrorLogger.mostraMensagem(null, e.getMessage(),
                    e.getStackTrace());
            try
            {
                Conexao.anulaSQL();
            }
            catch (SQLException ex)
            {
                ErrorLogger.mostraMensagem(null, ex.getMessage(),
                        ex.getStackTrace());
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    protected void tratarNegativeAck() throws Exception
    {
        super.tratarNegativeAck();
    }    

    private String getOrderRecord(int order_sequence, String sample_id,
                                  ExameMaterial test_item_numbers, String priority, String material, String tipoPaciente)
    {
        StringBuilder record = new StringBuilder("O|");
        record.append(order_sequence);
        record.append("|");
        record.append(sample_id == null ? "" : sample_id);
        record.append("|");
        record.append(sample_id == null ? "" : sample_id);
        record.append("|");
        if (test_item_numbers != null)
        {
            String tmp = test_item_numbers.getNomeExame();            
            // nome já no formato ^n^codigo^n é enviado como está
            if (tmp != null && tmp.matches("\\^\\d+\\^\\w+\\^\\d+") == false)
            {
                record.append("^^^").append(test_item_numbers.getNomeExame());
            }
            else
            {
                record.append(tmp);
            }
        }
        record.append("|");
        record.append(priority == null ? "" : priority);
        record.append("|");
        record.append(ASTMStandard.getCurrentMoment());
        record.append("|||||");
        record.append("A");
        record.append("||||");
        record.append(material);
        record.append("|||");
        record.append(tipoPaciente);
        record.append("|||||||O||||||");                
        record.append('\r');
        return record.toString();
    }
    
    public void addListaRecebimento(String message)
    {
        threadRecebimento.addListaRecebimento(message);
    }

    public void restartThreadRecebimento()
    {
        if (threadRecebimento != null)
        {
            if (threadRecebimento.isInterrupted() == false &&
                threadRecebimento.isAlive() == true &&
                threadRecebimento.isEncerrada() == false)
            {
                return;
            }
        }
        
        if (threadRecebimento != null)
        {
            if (threadRecebimento.isAlive() == false || threadRecebimento.isEncerrada() == true)
            {
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento(this);
                threadRecebimento.addListaRecebimentos(lista);
            }
        }
        
        if (threadRecebimento != null)
        {
            threadRecebimento.start();
        }
    }


    @Override
    protected void tratarEndOfTX() throws Exception
    {
        super.tratarEndOfTX();
        if (hostQuery && !request.isEmpty())
        {
            responseHostQuery();
        }
    }
    
    private String getPatientRecord(int patient_sequence, String patient_id,
                                    String pac_nome, String pac_sobrenome, String pac_sexo,
                                    String pac_nascimento)
    {

        StringBuilder record = new StringBuilder("P|");
        // sequence
        record.append(patient_sequence);
        record.append("|");

        // patient id ou Sample ID
        record.append(patient_id == null ? "" : patient_id);
        record.append("|");

        // patient id (lab)
        record.append(patient_id == null ? "" : patient_id);
        record.append("||");

        // patient name
        record.append(pac_sobrenome == null ? "" : pac_sobrenome);
        record.append(pac_nome == null ? "" : "^" + pac_nome);
        record.append("||");

        // birthdate
        record.append(pac_nascimento == null ? "" : pac_nascimento);
        record.append("|");

        // sex  M, F
        record.append(pac_sexo == null ? "" : pac_sexo);
        record.append("||||||||||||||||||||||||||A||");

        record.append('\r');

        return record.toString();
    }

    @Override
    protected void encerrarTransmissao() throws Exception
    {
        if (tx_list.getUltimoLido() == tx_list.size() - 1)
        {
            if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)
                    || Funcoes.textoVazio(mco_codigo) || exames == null)
            {
                fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
            }
            else
            {
                Statement st = Conexao.getStatement();
                for (int i = 0; i < exames.length; i++)
                {
                    // CURVAS
                    if (!Funcoes.textoVazio(rec_tuboPai) && curva && examesFilho.isEmpty() == false)
                    {
                        for(String exame : examesFilho)
                        {
                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                            boolean sit = (ultima_acao.equals("A") && (situacao == 2));
                            BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, exame, mco_codigo, rec_tuboPai, (situacao >= 2) && sit ? 3 : 1);
                        }

                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        
                        if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai))
                        {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        }
                    }
                    else if (!examesFilho.isEmpty())
                    {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                        BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                    }
                    else
                    {
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i], mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                    }
                }
                Conexao.fecharStatement(st);

                Conexao.arquivaSQL();

                String acao = (ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)");

                fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
            }
        }
        interromperTimer();
        if (hostQuery || ultima_acao.equals("N"))
        {
            // EOT
            getPortaCOM().write(String.valueOf('\u0004'));
            getPortaCOM().clearInputString();
        }
        if (ultima_acao.equals("N"))
        {
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
        }
        limpaDadosRequisicao();
        fireAtualizarTabela();
        fireAtualizarTabela(0);
        setIdle();
        
        if (request.size() == 0)
        {
            hostQuery = false;
        }
    }

    @Override
    public void dataChanged()
    {
        try
        {
            String message = getPortaCOM().getInputString();
            
            // fim da transmissao (EOT), enviado pelo equipamento
            if (message != null && message.equals(String.valueOf('\u0004')))
            {
                tratarEndOfTX();
            }
            // EOT + ENQ: responde com ACK
            else if (message.length() == 2 && message.equals(String.valueOf('\u0004') + String.valueOf('\u0005')))
            {
                getPortaCOM().write(String.valueOf('\u0006'));
            }
            
            message = getPortaCOM().removeInputString(getMsgEnd());

            if (!message.equals(""))
            {
                addListaRecebimento(message);
                restartThreadRecebimento();
                // ACK
                getPortaCOM().write(String.valueOf('\u0006'));
                if (isRX())
                {
                    aguardarProximoFrame();
                }
            }
            else
            {
                if (isRX())
                {
                    aguardarProximoFrame();
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(),
                    ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
            try
            {
                Conexao.anulaSQL();
            }
            catch (SQLException e)
            {
            }
        }
    }

    @Override
    public String getErroTraduzido(String erro)
    {
        return null;
    }
    
    
    @Override
    public void teste() 
    {
        testeMiura200Query();
    }
    
    private void testeMiura200Query()
    {
        ArrayList<String> reqs = new ArrayList<String>();
        reqs.add("0101170446");
        reqs.add("0101170447");
        
        parse(TestesInterface.arruma("[STX]1H|\\^&|||Miura200||||||CLINICA[SP]MODELO[SP]|P|LIS2-A2|20151109152936[ETX]25[LINE]"));                        
        parse(TestesInterface.arruma("[STX]2Q|1|ALL||ALL||||||||O[ETX]08[LINE]"));
        parse(TestesInterface.arruma("[STX]3L|1|N[ETX]F9[LINE]"));
        
        
        handShakeCharReceived('\u0004');
        
        for (int i = 0; i < 100; i++)
        {
            handShakeCharReceived('\u0006');        
        }
    }
    
    private void testeMiura200Result()
    {
        Map<String, String> reqs = new HashMap<String,String>();
        
        reqs.put("1001114441", "02");
        reqs.put("1001114442", "03");
        reqs.put("1001114443", "04");
        reqs.put("1001114444", "05");
        Integer resultado = 90;
        
        for (String req : reqs.keySet())
        {
            parse(TestesInterface.arruma("[STX]1H|\\^&|||Miura200||||||CLINICA[SP]MODELO[SP]|P|LIS2-A2|20151112113703[ETX]14[LINE]"));                        
            parse(TestesInterface.arruma("[STX]2P|1|[ETX]AE[LINE]"));
            parse(TestesInterface.arruma("[STX]3O|1|"+req+"|"+req+"|^^^"+reqs.get(req)+"|R||||||N||||S|||M|||||||F||||||[ETX]77[LINE]"));
            parse(TestesInterface.arruma("[STX]4R|1|^^^"+reqs.get(req)+"|"+(resultado++)+"|mg/dl|70.0000:100.0000|N||F||OPERADOR|||Miura200[ETX]1B[LINE]"));            
            parse(TestesInterface.arruma("[STX]5L|1|N[ETX]FB[LINE]"));        
        }
        
        handShakeCharReceived('\u0004');
                    
        for (int i = 0; i < 6; i++)
        {
            handShakeCharReceived('\u0006');
        }
    }
}
