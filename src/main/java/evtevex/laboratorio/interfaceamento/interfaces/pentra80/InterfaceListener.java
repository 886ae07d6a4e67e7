/*
 * Receives analyzer records and stores the results against the matching request. enviarRequisicao
 * copies an outgoing request into inherited fields before calling encerrarTransmissao. recordFound
 * splits an incoming record into lines keyed by their first character and always hands them to
 * parseRecord as type B. parseRecord finds the tube code, splits and checks it, converts the lines
 * with the handler for the record type, and writes the result to every exam of the request through
 * two shared statements.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra80;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class InterfaceListener extends InterfaceABXListener {

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String position, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String tipo) {
        try {
            // Both queues are emptied first, so nothing left from an earlier exchange remains for
            // this request.
            tx_list.clear();
            rx_list.clear();

            this.fil_codigo = fil_codigo;
            this.acao = tipo;
            this.int_codigo = int_codigo;
            this.req_codigo = req_codigo;
            this.pac_nome = pac_nome;
            this.pac_sexo = pac_sexo;
            req_idade = pac_idade;
            req_data = data;
            req_hora = hora;
            this.mco_codigo = mco_codigo;
            this.rec_codigo = rec_codigo;
            this.pac_exames = exames;

            // Exam codes arrive separated by spaces, and limit 0 drops trailing empty strings:
            // "HEM GLI " gives two codes, but a double space between codes still yields an empty
            // one.
            this.exames = exames.split(" ", 0);

            encerrarTransmissao();

            return "Enviando requisição de " + pac_nome;
        } catch (Exception e) {
            // On failure the error is logged and Conexao.anulaSQL is called; an SQLException from
            // that call is logged on its own, so the error text is still returned.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "AbstractABXInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                        "AbstractABXInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
    }

    @Override
    public void recordFound(String data) throws Exception {

        // Lines are separated by carriage returns. StringTokenizer skips empty pieces, so no token
        // is ever empty and substring(0, 1) cannot fail.
        StringTokenizer stks = new StringTokenizer(data, String.valueOf('\r'));
        HashMap<String, Object> lines = new HashMap<>();

        while (stks.hasMoreTokens()) {
            String token = stks.nextToken();
            // The key is the first character and the value starts at index 2, skipping the second
            // character. So "v 012345678910" gives key v with value 012345678910, while a token of
            // one or two characters maps to an empty string.
            String cmd = token.substring(0, 1);
            String value = "";

            if (token.length() > 2) {
                value = token.substring(2, token.length());
            }

            // A key that appears twice keeps its last value.
            lines.put(cmd, value);
        }

        // Every record from this equipment is handled as a DIF result
        parseRecord("B", lines);
    }

    @Override
    protected void parseRecord(String record_type, HashMap<String, Object> lines) throws Exception {
        // A null type is ignored without any report.
        if (record_type == null) {
            return;
        }

        // This is the expected tube-code length; for example, 2 + 8 + 2 digits gives 12.
        int qtde = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();

        String req_codigo = null;
        // Key v is tried first. Key u is used only when v is missing or its trimmed length differs
        // from qtde.
        if (lines.containsKey(String.valueOf('v'))) {
            req_codigo = ((String) lines.get(String.valueOf('v'))).trim();
        }
        if ((req_codigo == null) || (req_codigo.length() != qtde)) {
            if (lines.containsKey(String.valueOf('u'))) {
                req_codigo = ((String) lines.get(String.valueOf('u'))).trim();
            }
        }
        // When neither key is usable the record is rejected, and the message starts with null if
        // no code was present at all.
        if ((req_codigo == null) || (req_codigo.length() != qtde)) {
            fireExcecaoEncontrada(req_codigo + " - Não existe ou não esta interfaceada");
            return;
        }

        String tuboId = req_codigo;
        // The split is by fixed position. With 2, 8 and 2 digits, 012345678910 yields filial 01,
        // requisição 23456789 and tubo 10.
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),
                (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));

        // When getDescritor returns a descriptor for the full code, its filial, requisição and
        // tubo replace the positional split, each passed through Funcoes.preencheZero with its
        // configured digit count.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
        if (etiqueta != null) {
            fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
        }

        // All three parts must be numeric, whichever path produced them.
        if (!Funcoes.isNumeric(fil_codigo)
                || !Funcoes.isNumeric(req_codigo)
                || !Funcoes.isNumeric(rec_codigo)) {

            fireExcecaoEncontrada(String.format("Código da amostra fora do padrão %s %s %s ", fil_codigo, req_codigo, rec_codigo));
            return;
        }
        String int_codigo = "";
        Map<String, Object> dados = null;

        // Each record letter picks both the result handler and the letter passed to getIntCodigo.
        // An unknown letter leaves dados null and is reported below.
        if (record_type.equals("A")) {
            dados = trataResultCBC(lines);
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "A");
        } else if (record_type.equals("B")) {
            dados = trataResultDIF(lines);
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "B");
        } else if (record_type.equals("C")) {
            dados = trataResultRET(lines);
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "C");
        } else if (record_type.equals("D")) {
            dados = trataResultLMG(lines);
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "D");
        } else if (record_type.equals("E")) {
            dados = trataResultCBR(lines);
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "E");
        } else if (record_type.equals("F")) {
            dados = trataResultDIR(lines);
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "F");
        } else if (record_type.equals("G")) {
            dados = trataResultSPS(lines);
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "G");
        }

        // Each flag is followed by a space, so flags A and B give "A B ". They are stored under
        // the flag key only when dados exists and at least one flag is present; the list itself is
        // also passed to every exam update.
        List<String> flags = getFlags(lines);
        if (dados != null && !flags.isEmpty()) {
            StringBuilder strFlags = new StringBuilder();
            for (String str : flags) {
                strFlags.append(str).append(" ");
            }

            dados.put("flag", strFlags.toString());
        }

        if (dados == null) {
            fireExcecaoEncontrada("Tipo do resultado recebido não existe ou não interfaceado");
            return;
        }

        // Processing stops when Funcoes.textoVazio reports int_codigo empty.
        if (Funcoes.textoVazio(int_codigo)) {
            fireExcecaoEncontrada(fil_codigo + " " + req_codigo + " " + rec_codigo + " - "
                    + "Requisição não encontrada ou não interfaceada!");
            return;
        }

        // The exam for this record type must be found before anything is written.
        ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, record_type);
        if (exame == null) {
            fireExcecaoEncontrada(fil_codigo + " " + req_codigo + " " + rec_codigo + " - "
                    + "Exame não existe ou não esta interfaceado (int: " + (int_codigo == null ? "-1" : int_codigo)
                    + ", type: " + record_type + ")");
            return;
        }

        // Two statements are opened here and shared by every exam update of the request.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        // Every exam returned for the request receives the same dados and flags.
        List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
        for (BDExame e : exames) {
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, e.getExame(), e.getMaterial(), int_codigo, dados, flags);
        }

        // Conexao.arquivaSQL runs after all updates and before the statements are closed.
        Conexao.arquivaSQL();
        Conexao.fecharStatement(st, st2);
    }
}
