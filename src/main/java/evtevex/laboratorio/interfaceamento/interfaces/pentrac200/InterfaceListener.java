package evtevex.laboratorio.interfaceamento.interfaces.pentrac200;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceASTMListener {

    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;

    protected boolean hostQuery = false;

    public InterfaceListener() {
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);

        INSTRUMENT_NAME = "Analyzer";

    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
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
            // Divide pelo espaço
            this.exames = pac_exames.split(" ", 0);

            this.ultima_acao = acao;

            // Uso para inserir os exames desmembrados de uma requisição
            curva = false;
            rec_tuboPai = "";
            examesFilho = new LinkedList<String>();

            ExameMaterial alternativos[] = null;

            // Curva
            ExameMaterial listaCurva[] = null;
            Map<String, List<ExameMaterial>> alternativosCurva = null;

            String short_name = StringUtil.removerAcentos(StringUtil.removeEspacosDuplicados(pac_nome));
            String nome = null;
            String nomeDoMeio = "";
            String ultimoNome = short_name;

            if (short_name.indexOf(" ") > 0) {
                String names[] = short_name.split(" ");
                nome = names[0];

                if (names.length <= 2) {
                    ultimoNome = names[1];
                } else {
                    ultimoNome = names[names.length - 1];

                    if (names.length > 3) {
                        nomeDoMeio = String.format("%s%s", names[1].substring(0, 1), names[2].substring(0, 1));
                    } else {
                        try {
                            nomeDoMeio = names[1].substring(0, 2);
                        } catch (Exception e) {
                            nomeDoMeio = "";
                        }
                    }
                }
            }

            fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);

            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);

            // Adiciona o código de recipiente ao código do tubo
            rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            codigo.append(rec_codigo);

            Statement st = Conexao.getStatement();
            ExameMaterial exa_lista[] = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

            String exame = exa_lista[0].toString();
            List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
            exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

            String tipo_amostra = "";

            // Há exames fora de curva
            if (exa_lista != null) {

                // Desmembramento. Tratamento do material igual ao do exame cheio
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

                // Parâmetros - filial, nome do exame, código do material e interface
                tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

                if (Funcoes.textoVazio(tipo_amostra)) {
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
                }

                // Adiciona exames alternativos no desmembramento
                alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                // Remove alternativos duplicados
                alternativos = ExamesUtil.removeDuplicados(alternativos);
            }

            // Há exames em curva
            if (!exa_listaCurva.isEmpty()) {

                List<String> exameCurva = new ArrayList<String>();

                for (ExameMaterial exameMaterial : exa_listaCurva) {
                    exameCurva.add(exameMaterial.getNomeExame());
                }

                if (Funcoes.textoVazio(rec_tuboPai)) {
                    // Apenas pega o pai do exame em Curva inicial
                    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
                }

                if (Funcoes.textoVazio(tipo_amostra)) {
                    tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
                }

                // Adiciona o código do material nos exames
                listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
                // Já possuo a lista de exames curval no formato ExameMaterial
                // Desmembramento para todos
                listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
                // Constrói o mapa de curva de acordo com a lista exames curva
                alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)), st, exa_listaCurva, rec_tuboPai, true, examesFilho);
            }
            Conexao.fecharStatement(st);

            if (Funcoes.textoVazio(tipo_amostra)) {
                if (exa_lista != null) {
                    // Irei procurar pelo tipo de amostra que esses exa_lista possui
                    for(ExameMaterial ex : exa_lista){
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
                        if(!Funcoes.textoVazio(tipo_amostra)){
                            break;
                        }
                    }
                }

                if(Funcoes.textoVazio(tipo_amostra)){
                    // Não encontrei nenhum tipo de amostra que combinasse
                    // Irei olhar pelos os exames filhos, pois esses exames vieram do desmembramento
                    for(String exFilho : examesFilho){
                        tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
                        if(!Funcoes.textoVazio(tipo_amostra)){
                            break;
                        }
                    }
                }
            }

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));

            // id do paciente: filial + requisição
            StringBuilder patient_id = new StringBuilder();
            patient_id.append(fil_codigo).append(req_codigo);

            // Data de nascimento do paciente
            Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);

            String laboratory_pid = null;
            String medico = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo) + StringUtil.repeteCaractere(' ', 32);
            medico = StringUtil.removerAcentos(medico.substring(0, 31));
            String t = getPatientRecord(1, patient_id.toString(), laboratory_pid, ultimoNome, nomeDoMeio, nome, pac_sexo, dataNasc, medico.trim());
            tx_list.add(t);

            int seq = 0;

            // Adiciona os exames comum
            if (alternativos != null && alternativos.length > 0) {
                seq++;
                t = ASTMStandard.getDefaultOrderRecord(seq, codigo.toString(), null, alternativos, null, null, "R", acao, tipo_amostra, "O");
                tx_list.add(t);
            }

            // Adiciona os exames em curva, um pedido por tubo
            if (alternativosCurva != null && alternativosCurva.size() > 0) {
                String cod = sample_id.toString();

                curva = true;

                for (String key : alternativosCurva.keySet()) {
                    sample_id.setLength(0);
                    sample_id.append(cod);

                    String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
                    seq++;

                    t = ASTMStandard.getDefaultOrderRecord(seq, sample_id.append(tubo).toString(), null, alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), null, null, "R", acao, tipo_amostra, "O");
                    tx_list.add(t);
                }
            }

            t = ASTMStandard.getDefaultTerminationRecord("N");
            tx_list.add(t);

            tx_list = makeFrames(tx_list);

            tx_list.resetUltimoLido();

            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf(((char) 5)));

            return new StringBuilder("Enviando requisição de ").append(pac_nome).toString();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return new StringBuilder("Erro ao enviar exames: ").append(e.toString()).toString();
        }
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            String sampleId = starting_range.trim();
            if (Funcoes.textoVazio(sampleId)) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            } else if (!Funcoes.textoVazio(sampleId) && sampleId.contains("^")) {
                sampleId = StringUtil.limpaString(sampleId, new String[]{"^"});
            }

            // fil_codigo + req_codigo + rec_codigo
            if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
                return;
            }

            host_fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
            sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());

            host_req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());

            // Marca para responder a consulta ao fim da recepção
            hostQuery = true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Pentra C 200: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();

        // Tratamento até a parte do TX, depois processamos a query
        if (hostQuery) {
            responseHostQuery();
        }
    }

    public void responseHostQuery() {
        try {

            String fil_codigo = host_fil_codigo;
            String req_codigo = host_req_codigo;
            String rec_codigo = host_rec_codigo;
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = null;
            String acao = "A";

            if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) {
                return;
            }

            // Procura os dados da requisição nas abas
            Object req[] = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);

            PanelAbaAbstrata aba = equipamento.getTab(0);

            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }

            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS, true);

                // Tem que tratar o pronto
                if (req != null) {
                    aba = equipamento.getTab(2);

                    if (req != null && Funcoes.textoVazio(pac_exames)) {
                        pac_exames = (String) req[aba.getColIndice("Exame")];
                    }

                    // Inclui os demais exames da amostra na aba Prontos
                    if (req != null) {
                        pac_exames += " ";
                        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                        for (Object[] r : reqs) {
                            pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                        }
                        pac_exames = pac_exames.trim();
                    }
                }
            }

            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;

            // Verifica se os dados foram recuperados
            if (req != null) {
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;

                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "", prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
            } else {
                // Nenhuma requisição encontrada nas abas: responde sem pedidos
                fireExcecaoEncontrada(String.format("Nenhum exame localizado nas abas Não-Enviados e aba Prontos (Repetição). Amostra:  %s %s %s:", fil_codigo, req_codigo, rec_codigo));

                tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
                tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
                tx_list = makeFrames(tx_list);

                tx_list.resetUltimoLido();

                setTX(TIME_TX);
                tx_counter = 0;
                getPortaCOM().write(String.valueOf(((char) 5)));
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Labmax 400: Host Query Response");
        }
    }

    private String getPatientRecord(int patient_sequence, String patient_id, String laboratory_pid, String ultimoNome, String nomeDoMeio, String primeiroNome, String pac_sexo, Date dataNasc, String med_nome) {
        StringBuilder record = new StringBuilder("P");
        record.append("|"); // 1

        record.append(patient_sequence);
        record.append("|"); // 2

        record.append(patient_id == null ? "" : patient_id);
        record.append("|"); // 3

        record.append(laboratory_pid == null ? "" : laboratory_pid);
        record.append("|"); // 4
        record.append("|"); // 5

        record.append(ultimoNome).append("^");
        record.append(primeiroNome).append("^");
        record.append(nomeDoMeio);

        record.append("|"); // 6
        record.append("|"); // 7

        record.append(dataNasc == null ? "" : Funcoes.formataData("yyyyMMdd", dataNasc));
        record.append("|"); // 8

        record.append(pac_sexo == null ? "" : pac_sexo);
        record.append("|"); // 9
        record.append("|"); // 10
        record.append("|"); // 11
        record.append("|"); // 12
        record.append("|"); // 13

        record.append(med_nome);
        record.append("|"); // 14
        record.append("|"); // 15
        record.append('\r');
        return record.toString();

    }

    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

    @Override
    public void teste() {
        logCliente();
    }

    public void logCliente() {
        handShakeCharReceived('\u0004');
        parse(TestesInterface.arruma("[STX]1H|\\^&|||Analyzer|||||||||20151208180550[CR][ETX]C1[LINE]"));
        parse(TestesInterface.arruma("[STX]2Q|1|^0101107904||||||||||N[CR][ETX]93[LINE][STX]3L|1[CR][ETX]3C[LINE]"));
        handShakeCharReceived('\u0004');

        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
        handShakeCharReceived('\u0006');
    }
}
