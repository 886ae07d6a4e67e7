package evtevex.laboratorio.interfaceamento.interfaces.access;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

public class InterfaceListener extends InterfaceASTMListener {

    protected int MAX_PATIENT_NAME_CHARS = 30;
    protected int MAX_EXAMES = 10;
    protected String host_fil_codigo = null;
    protected String host_req_codigo = null;
    protected String host_rec_codigo = null;
    protected boolean hostQuery = false;
    protected boolean hostQueryVazio = false;

    public InterfaceListener() {
        super();
        RecordParser record = new RecordParser();
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        INSTRUMENT_NAME = "Access";
    }

    @Override
    public void responderRequest(String starting_range, String ending_range, String test_id) {
        try {
            starting_range = starting_range.substring(1);
            if (starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                return;
            }
            host_fil_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboFilial());
            starting_range = starting_range.substring(ParametrosGerais.getDigitosTuboFilial());
            host_req_codigo = starting_range.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            host_rec_codigo = starting_range.substring(ParametrosGerais.getDigitosTuboRequisicao());
            hostQuery = true;
            hostQueryVazio = false;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
        }
    }

    @Override
    protected void tratarEndOfTX() throws Exception {
        super.tratarEndOfTX();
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
            String rack = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = "";
            String acao = "A";

            DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(fil_codigo + req_codigo + rec_codigo);
            if (descritorCodigoEtiqueta != null) {
                fil_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                rec_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
            }
            Object req[] = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = equipamento.getTab(0);
            if (req != null) {
                pac_exames = (String) req[aba.getColIndice("Exame")];
            }
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);
                if (req != null) {
                    pac_exames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                    for (Object[] r : reqs) {
                        pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
                    }
                    pac_exames = pac_exames.trim();
                }
            }
            if (req == null) {
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
                if (req != null) {
                    aba = equipamento.getTab(2);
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
            if (req != null) {
                pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
                pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
                data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
                hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
                rack = aba.getColIndice("Rack") >= 0 ? (String) req[aba.getColIndice("Rack")] : null;
                int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
                mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;
                hostQueryVazio = false;
                enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, host_fil_codigo, int_codigo, host_req_codigo, mco_codigo, host_rec_codigo, pac_exames, acao);
            } else {
                hostQueryVazio = true;
                fireExcecaoEncontrada("Nenhuma amostra localizada com o ID: " + fil_codigo + req_codigo + rec_codigo + ".");
                enviarRequisicaoSemExame(host_fil_codigo, host_req_codigo);
            }
            hostQuery = false;
            host_fil_codigo = null;
            host_req_codigo = null;
            host_rec_codigo = null;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Access: Host Query Response");
        }
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition, String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo,
                int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, null);
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition, String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
            String pac_exames, String acao, HashMap<String, String> mapaParametros) {
        Statement st = null;
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<>();
            }
            tx_list.clear();
            rx_list.clear();

            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
            this.req_codigo = req_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            req_idade = pac_idade;
            req_data = data;
            req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = pac_exames;
            exames = pac_exames.split(" ", 0);
            ultima_acao = acao;

            st = Conexao.getStatement();
            String short_name = StringUtil.removerAcentos(pac_nome);
            if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
                short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            }
            DescritorCodigoEtiqueta descritorCodigoEtiqueta = null;
            if (mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
                descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(mapaParametros.get("codigoApoiado"));
                fil_codigo = descritorCodigoEtiqueta.getFilialApoio();
            } else {
                descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(fil_codigo + req_codigo + rec_codigo);
            }
            String filialConvertida = "";
            if (descritorCodigoEtiqueta != null) {
                filialConvertida = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            } else {
                filialConvertida = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            }
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());

            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
            if (descritorCodigoEtiqueta != null) {
                this.fil_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            } else {
                this.fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            }
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            codigo.append(rec_codigo);
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

            //obtem o tipo de material
            String tipo_amostra = BDUtil.getExmEquipamentoMaterial(filialConvertida, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

            //desmembra exames
            exa_lista = ExamesUtil.desmembrarExames(st, filialConvertida, int_codigo, exa_lista);
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, filialConvertida, int_codigo, exa_lista);
            String sobrenome = null, nome = short_name;

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            String patient_id = req_codigo, laboratory_pid = null;
            tx_list.add(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }

            tx_list.add(ASTMStandard.getDefaultOrderRecord(1, codigo.toString(), alternativos, exa_lista, null, "R", acao, tipo_amostra, "O"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o registro da requisicao");
            }
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("N"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));
            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    @Override
    protected void encerrarTransmissao() throws Exception {

        if (!hostQueryVazio) {
            super.encerrarTransmissao();
        } else {
            interromperTimer();
            getPortaCOM().write(String.valueOf('\u0004'));
            getPortaCOM().clearInputString();
            setIdle();
        }
        hostQueryVazio = false;
    }

    private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList<>();
            }
            if (rx_list == null) {
                rx_list = new MemoryList<>();
            }
            tx_list.clear();

            tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o cabeçalho de envio");
            }
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível  montar o registro do paciente");
            }
            tx_list.add(ASTMStandard.getDefaultTerminationRecord("F"));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o rodapé de envio");
            }
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();
            setTX(TIME_TX);
            tx_counter = 0;
            getPortaCOM().write(String.valueOf('\u0005'));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractASTMInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractASTMInterfaceamento: exceção em envio de requisição");
            }
        }
    }

    @Override
    public String getErroTraduzido(String erro) {
        StringBuilder msg = new StringBuilder();
        if (!Funcoes.textoVazio(erro)) {
            String erros[] = erro.split(";");
            for (String e : erros) {
                if (e.equalsIgnoreCase("CEX")) {
                    msg.append("Curve expired.\t");
                } else if (e.equalsIgnoreCase("CRH")) {
                    msg.append("Result higher than critical (panic) reference range.\t");
                } else if (e.equalsIgnoreCase("CRL")) {
                    msg.append("Result lower than critical (panic) reference range.\t");
                } else if (e.equalsIgnoreCase("EDT")) {
                    msg.append("Result edit (currently unused).\t");
                } else if (e.equalsIgnoreCase("GRY")) {
                    msg.append("Qualitative result in gray zone.\t");
                } else if (e.equalsIgnoreCase("IND")) {
                    msg.append("Result is indeterminant.\t");
                } else if (e.equalsIgnoreCase("LEX")) {
                    msg.append("Lot expired.\t");
                } else if (e.equalsIgnoreCase("LOW")) {
                    msg.append("Result lower than the minimum reportable result.\t");
                } else if (e.equalsIgnoreCase("NCR")) {
                    msg.append("No curve.\t");
                } else if (e.equalsIgnoreCase("NRV")) {
                    msg.append("Insufficient reagent, reaction vessels, wash, substrate, waste, or reaction vessel waste.\t");
                } else if (e.equalsIgnoreCase("OLD")) {
                    msg.append("Sample old.\t");
                } else if (e.equalsIgnoreCase("ORH")) {
                    msg.append("Result higher than normal reference range.\t");
                } else if (e.equalsIgnoreCase("ORL")) {
                    msg.append("Result lower than normal reference range.\t");
                } else if (e.equalsIgnoreCase("OVR")) {
                    msg.append("Result out of range of curve.\t");
                } else if (e.equalsIgnoreCase("PEX")) {
                    msg.append("Pack expired.\t");
                } else if (e.equalsIgnoreCase("QCF")) {
                    msg.append(" Control is outside QC limits.\t");
                } else if (e.equalsIgnoreCase("QEX")) {
                    msg.append(" Control lot expired.\t");
                } else if (e.equalsIgnoreCase("QNS")) {
                    msg.append(" Quantity not sufficient.\t");
                } else if (e.equalsIgnoreCase("RLU")) {
                    msg.append(" Relative light unit (RLU) value is outside of the acceptable luminometer measuring range.\t");
                } else if (e.equalsIgnoreCase("SYS")) {
                    msg.append(" Instrument error.\t");
                } else if (e.equalsIgnoreCase("TMP")) {
                    msg.append(" One or more of the following is outside the temperature specification: Incubator, wash/read carousel, substrate, reagent.\t");
                } else if (e.equalsIgnoreCase("UNR")) {
                    msg.append(" The measured sample signal (RLU) is less than an RLU threshold limit for the least concentrated calibrator or calibration control for a positive slope assay, or is greater than the least concentrated calibrator for a negative slope assay, as defined in the assay protocol file.\t");
                } else if (e.equalsIgnoreCase("WVL")) {
                    msg.append(" Quality control sample result was generated using a different reagent vial lot number than the vial lot number used to calibrate the assay.\t");
                }
            }
        }
        return msg.toString();
    }

    @Override
    public void teste() {
        InterfaceListener epq = this;
        epq.parse(TestesInterface.arruma("[STX]1H|\\^&|||ACCESS^600961|||||LIS||P|1|20130902132625[CR][ETX]28[CR][LF]"));
        epq.parse(TestesInterface.arruma("[STX]2P|1|0633389[CR]"));
        epq.parse(TestesInterface.arruma("[STX]3O|1|010005486404|^1305^2|^^^HCG5^1|||||||||||Serum||||||||||F[CR]"));
        epq.parse(TestesInterface.arruma("[STX]4R|1|^^^HCddG5^1|1.305|mIU/mL||N||F||||20180403165348|506910[CR] "));
        epq.parse(TestesInterface.arruma("[STX]5L|1|F[CR][ETX]00[LINE]"));
    }
}
