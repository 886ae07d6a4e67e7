package evtevex.laboratorio.interfaceamento.interfaces.vitroseci;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.kermit.InterfaceKermitListener;
import evtevex.laboratorio.interfaceamento.padroes.kermit.KermitRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.kermit.KermitStandard;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class InterfaceListener extends InterfaceKermitListener {

    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener() {
        RecordParser record = new RecordParser(this);
        record.setInterfaceASTMListener(this);
        super.setASTMRecordParser(record);
        ConfiguracaoSerial equipamento = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setXmlVariaveis(equipamento.getVariaveisConfiguracao());
    }

    public InterfaceListener(KermitRecordParser recordParser) {
        recordParser.setInterfaceASTMListener(this);
        super.setASTMRecordParser(recordParser);
        ConfiguracaoSerial equipamento = Variaveis.equipamentos.get(0);
        configuracao.setXmlVariaveis(equipamento.getVariaveisConfiguracao());
    }

    /**
     * Método responsável por enviar uma requisição para o equipamento
     *
     * @param pac_nome nome do paciente a receber o exame
     * @param pac_sexo sexo do paciente
     * @param pac_idade idade do paciente
     * @param data data da requisição
     * @param hora hora da requisição
     * @param rackposition ignorado
     * @param prioridade ignorado
     * @param fil_codigo código da filial
     * @param int_codigo código do interfaceamento
     * @param req_codigo código da requisição, sem zeros iniciais
     * @param mco_codigo código do mapa de coleta
     * @param rec_codigo código do tubo, sem zeros iniciais
     * @param pac_exames lista de exames da requisição
     * @param acao ação de envio
     * @return um texto simples descritivo da ação de envio
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
            String data, String hora, String rackposition, String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames,
            String acao) {
        try {
            if (tx_list == null) {
                tx_list = new MemoryList();

            }
            if (rx_list == null) {
                rx_list = new MemoryList();
            }
            // Imprime a pilha de chamadas no console
            StackTraceElement[] stack = new Exception().getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                System.out.println(String.format(
                        "%s(%s)",
                        stack[i].getClassName(),
                        String.valueOf(stack[i].getLineNumber())));
            }
            //Recuperar a lista de exames que já foram enviados
            String listaExames = obtemExameJaEnviados(fil_codigo, req_codigo, rec_codigo, pac_exames);
            tx_list.clear();
            rx_list.clear();
            // Preparar o ambiente
            this.fil_codigo = fil_codigo;
            this.int_codigo = int_codigo;
            this.req_codigo = req_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            this.req_idade = pac_idade;
            this.req_data = data;
            this.req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = listaExames;

            exames = listaExames.split(" ", 0);
            ultima_acao = acao;
            Statement st = Conexao.getStatement();
            //Montar um vetor de ExameMaterial com os exames solicitados
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

            //Modificar algumas informações dos dados recebidos
            String nome = StringUtil.removerAcentos(pac_nome);
            if (nome.length() > MAX_PATIENT_NAME_CHARS) {
                nome = nome.substring(0, MAX_PATIENT_NAME_CHARS);
            } else {
                nome = Funcoes.preencheVazio(nome, MAX_PATIENT_NAME_CHARS,
                        2);
            }

            fil_codigo = Funcoes.preencheZero(fil_codigo,
                    ParametrosGerais.getDigitosTuboFilial());

            req_codigo = Funcoes.preencheZero(req_codigo,
                    ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(rec_codigo,
                    ParametrosGerais.getDigitosTuboTubo());
            StringBuilder codigo = new StringBuilder(fil_codigo);
            codigo.append(req_codigo).append(rec_codigo);
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
            Conexao.fecharStatement(st);
            ArrayList<ExameMaterial> temporario = new ArrayList<>();

            for (ExameMaterial e : alternativos) {
                if (!temporario.contains(e)) {
                    temporario.add(e);
                }
            }

            alternativos = new ExameMaterial[temporario.size()];

            for (int i = 0; i < temporario.size(); i++) {
                alternativos[i] = temporario.get(i);
            }

            String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getNomeExame(), mco_codigo, int_codigo);

            int sequencia = 32;
            // Criar os pacotes
            tx_list.add(KermitStandard.getDefaultConfigPacket(sequencia++));
            if (tx_list.size() < 0) {
                throw new Exception("Não foi possível montar o packet de configuração de envio");
            }

            tx_list.add(KermitStandard.getDefaultFilePacket(sequencia++));
            if (tx_list.size() < 1) {
                throw new Exception("Não foi possível montar o packet do arquivo");
            }

            tx_list.add(getDefaultDataPacket((char) sequencia++, codigo.toString(), nome, material, alternativos));
            if (tx_list.size() < 2) {
                throw new Exception("Não foi possível  montar o packet dos exames");
            }

            tx_list.add(KermitStandard.getDefaultEndFilePacket(sequencia++));
            if (tx_list.size() < 3) {
                throw new Exception("Não foi possível montar o packet de final de envio");
            }

            tx_list.add(KermitStandard.getDefaultBreakPacket(sequencia++));
            tx_list.resetUltimoLido();

            // Enviar o primeiro quadro
            setTX(TIME_TX);
            tx_counter = 0;
            enviarProximoFrame();

            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null,
                    e.getMessage(), e.getStackTrace(),
                    "AbstractKermitInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null,
                        ex.getMessage(), ex.getStackTrace(),
                        "AbstractKermitInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    private String getDefaultDataPacket(char sequence, String sampleId, String pac_nome, String material, ExameMaterial[] alternativos) {
        StringBuilder msg = new StringBuilder();
        //the packet is wrapped in an ascii start of header character
        //and a carriage return
        msg.append(sequence);
        msg.append('D');//frame type "D" for data

        msg.append(Funcoes.preencheVazio(sampleId.toString(), 15,
                Funcoes.DIREITA));
        msg.append(material);
        msg.append("0");
        msg.append(" ");

        String diluicao = configuracao.getModoDeDiluicao();

        msg.append(diluicao);

        for (ExameMaterial exa : alternativos) {
            msg.append(exa.getNomeExame());
        }
        msg.append("|");
        msg.append(pac_nome);//patient name
        msg.append("]");

        StringBuilder temp = new StringBuilder();
        temp.append(msg.toString());
        temp.insert(0, ((char) (temp.length() + 33)));//packet length byte
        //calcutate the checksum for everything after and including the
        //packet length byte

        temp.append(KermitStandard.getCheckSum(temp.toString()));

        temp.append(String.valueOf('\r'));
        temp.insert(0, String.valueOf('\u0001'));

        return (temp.toString());
    }
}
