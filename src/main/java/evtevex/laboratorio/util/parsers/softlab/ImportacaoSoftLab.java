/*
 * Pulls the SoftLab exam catalog from its web API and mirrors it into the local database for the
 * default branch and the chosen external lab. importarArquivo drives the run: it fetches the exam
 * list, reads what is already stored, fetches each exam's details and saves them in batches,
 * deletes stored exams the lab no longer details, prints a report, and finally stores fasting
 * types. Every request goes through enviarSolicitacaoWebService with retries, and raw JSON replies
 * are also written to files under the user's home. The instance lists hold one run's results and
 * are rebuilt at its start.
 */
package evtevex.laboratorio.util.parsers.softlab;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.softlab.dto.IdentificacaoSoftLabDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.RespostaComFalhaDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.RespostaDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.TipoDeExameDTO;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoBean;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;

import java.io.File;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ImportacaoSoftLab extends AbstractImportadorLabExterno {

    /**
     * Caps the attempts per request in enviarSolicitacaoWebService; carregarExames also compares
     * the returned counter against it to tell exhausted retries apart from other empty replies.
     */
    private static final int NUM_MAXIMO_TENTATIVAS = 3;
    /**
     * Every 20 detailed exams are saved and committed together, so a failing save rolls back only
     * its own batch.
     */
    private static final int QTDE_EXAMES_CARREGADOS_PARA_PERSISTIR = 20;

    private static final String TITULO = "Importação de Exames";
    private static final String DESCRICAO = "Importação de exames do Lab. SoftLab a partir da API da integração";
    private static final String DIRETORIO_USUARIO = System.getProperty("user.home");

    /**
     * Looked up once in the constructor for the default branch; its configuracao supplies the
     * enderecoAPI checked in importarArquivo and the settings handed to ComunicacaoSoftLab.
     */
    private transient LaboratorioExterno labExterno;
    /**
     * Exams the lab listed but whose details could not be read; they are kept from removal and
     * reported separately.
     */
    private transient List<TipoDeExameDTO> examesSemDetalhes;
    private transient List<ExameSoftLab> examesInseridos;
    private transient List<ExameSoftLab> examesExcluidos;

    private transient ExamesSoftLabDAO dao;

    public ImportacaoSoftLab(int codigoLabExterno) {
        super(TITULO, DESCRICAO, codigoLabExterno, Protocolo.SoftLab);
        getButtonImportar().setText("Importar Exames");
        this.labExterno = LaboratorioExterno
                .getLabExterno(
                        String.valueOf(codigoLabExterno),
                        Variaveis.filialPadrao);
        this.dao = new ExamesSoftLabDAO();
    }

    /**
     * The lists are null until this runs, and they accumulate during a run, so importarArquivo
     * calls it first to keep a previous run's exams out of the removal check and the report.
     */
    private void limparListas() {
        examesSemDetalhes = new ArrayList<>();
        examesExcluidos = new ArrayList<>();
        examesInseridos = new ArrayList<>();
    }

    @Override
    protected boolean importarArquivo() {
        limparListas();
        boolean importou = false;
        // Stops before any request when the lab configuration has no enderecoAPI value, returning
        // false.
        if (Funcoes.textoVazio(StringUtil.getValor(labExterno.configuracao, "enderecoAPI"))) {
            Funcoes.mensagem(this, "Configuração com Lab. externo SoftLab não foi realizada", Funcoes.MENSAGEM_ERRO);
            return importou;
        }
        setTextoInformacoesAdicionandoEnter("Aguarde enquanto comunicamos com o SoftLab...", true);
        // An empty list stands for every failure in carregarExames (bad status, exhausted retries,
        // unreadable JSON) as well as an empty catalog; in each case nothing in the database
        // changes.
        List<TipoDeExameDTO> examesSimplificados = carregarExames();
        if (examesSimplificados.isEmpty()) {
            return importou;
        }
        // Read before carregarDadosExames saves anything, so this is the state before the run;
        // both the removal check and the included report compare against it.
        List<ExameSoftLab> examesNoBanco = carregarExamesDobanco();
        setTextoInformacoesAdicionandoEnter("Lista de exames obtida com sucesso!", false);
        setTextoInformacoesAdicionandoEnter("Iniciando a importação dos Materiais e demais informações", false);
        // If no exam's details could be read the run stops here, so a run where every detail
        // request failed deletes nothing.
        List<ExameSoftLab> examesAtualizados = carregarDadosExames(examesSimplificados);
        if (examesAtualizados.isEmpty()) {
            return importou;
        }
        setTextoInformacoesAdicionandoEnter("Iniciando a importação dos Materiais e demais informações", false);
        // A stored exam counts as removed when no detailed exam equals it and the lab did not
        // list it among the exams without details. If the stored read failed, this list is empty
        // and nothing is removed.
        for (ExameSoftLab es : examesNoBanco) {
            if (!examesAtualizados.contains(es) && !listadoSemDetalhes(es)) {
                examesExcluidos.add(es);
            }
        }
        setTextoInformacoesAdicionandoEnter("Exames importados com sucesso!", false);
        excluirExames();
        exibirInformacoes(examesNoBanco);
        setTextoInformacoesAdicionandoEnter("Atualizando os códigos da Tabela de Tempo de Jejum...", false);
        carregarTiposDeJejum();
        setTextoInformacoesAdicionandoEnter("A importação foi concluída!", false);
        // Failures in deletion or fasting types are rolled back inside their own methods and do
        // not change this result.
        return true;
    }

    /**
     * Matches by code text: the stored numeric code becomes a string and is compared with the DTO
     * code as is, so 45 matches "45" but not "045".
     */
    private boolean listadoSemDetalhes(ExameSoftLab es) {
        for (TipoDeExameDTO esd : examesSemDetalhes) {
            if (String.valueOf(es.getCodigo()).equals(esd.getCodigo())) {
                return true;
            }
        }
        return false;
    }

    private List<TipoDeExameDTO> carregarExames() {
        RespostaDTO respostaDTO = enviarSolicitacaoWebService("/api/tipoDeExame");
        List<TipoDeExameDTO> examesSoftLab = new ArrayList<>();
        // A non-200 status is reported through exibirMensagemFalha and yields an empty list.
        if (respostaDTO.getStatusCode() != 200) {
            exibirMensagemFalha(respostaDTO);
            return examesSoftLab;
        }
        // Empty content with the counter at the maximum means every attempt timed out or came back
        // empty.
        if (Funcoes.textoVazio(respostaDTO.getConteudo())
                && (respostaDTO.getTentativas() >= NUM_MAXIMO_TENTATIVAS)) {
            setTextoInformacoesAdicionandoEnter(
                    "Importação de exames cancelada - número máximo de tentativas excedido", false);
            return examesSoftLab;
        }
        try {
            examesSoftLab = new ObjectMapper()
                    .readValue(respostaDTO.getConteudo(), new TypeReference<List<TipoDeExameDTO>>() {
                    });
            if (!examesSoftLab.isEmpty()) {
                // The file name becomes listaExamesSoftLab__ddMMyyyy_HHmm.json, the double
                // underscore coming from this prefix plus the one gravarArquivoNaPastaDoUsuario
                // adds.
                gravarArquivoNaPastaDoUsuario(respostaDTO.getConteudo().getBytes(), "listaExamesSoftLab_");
            }
        } catch (Exception e) {
            setTextoInformacoesAdicionandoEnter("Falha ao processar lista de exames recebido do SoftLab - "
                    + e.getMessage(), false);
            return examesSoftLab;
        }
        if (examesSoftLab.isEmpty()) {
            setTextoInformacoesAdicionandoEnter("Nenhum item encontrado", false);
        }
        return examesSoftLab;
    }

    /**
     * Retries until the content is non-empty. The local counter holds the real attempt count and
     * is written onto whichever response is current, because a completed call replaces respostaDTO
     * with a new object. Example: timeout, timeout, then an empty reply set the counter to 1, 2, 3
     * and the empty third reply is returned. A non-timeout exception stops at once and returns the
     * last response held.
     */
    private RespostaDTO enviarSolicitacaoWebService(String path) {
        RespostaDTO respostaDTO = new RespostaDTO();
        ComunicacaoSoftLab comunicacaoSoftLab = ComunicacaoSoftLab.getInstancia(labExterno.configuracao);
        int tentativas = 0;
        while (respostaDTO.getTentativas() < NUM_MAXIMO_TENTATIVAS) {
            try {
                respostaDTO = comunicacaoSoftLab.enviarSolicitacao(path);
                if (!Funcoes.textoVazio(respostaDTO.getConteudo())) {
                    break;
                }
            } catch (SocketTimeoutException ste) {
                setTextoInformacoesAdicionandoEnter(
                        "Timeout de comunicação com Softlab na tentiva num. " + (respostaDTO.getTentativas() + 1) + ". Tentando novamente...", false);
            } catch (Exception e) {
                setTextoInformacoesAdicionandoEnter("Falha na comunicação com SoftLab - " + e.getMessage(), false);
                break;
            }
            respostaDTO.setTentativas(++tentativas);
        }
        return respostaDTO;
    }

    /**
     * Requests each exam's details one by one, each with its own retries, and saves through one
     * shared Statement. A bad status, an empty embedded exam JSON or an unreadable reply sends the
     * exam to examesSemDetalhes instead of failing the run. Example: with 45 detailed exams,
     * batches are saved after the 20th and 40th, and the last 5 after the loop.
     */
    private List<ExameSoftLab> carregarDadosExames(List<TipoDeExameDTO> examesSimplificados) {

        Statement st = Conexao.getStatement();

        List<ExameSoftLab> examesDetalhados = new ArrayList<>();
        List<ExameSoftLab> examesParaPersistir = new ArrayList<>();

        for (TipoDeExameDTO exameSoftLab : examesSimplificados) {

            setTextoInformacoesAdicionandoEnter("Importando os dados do exame "
                    + exameSoftLab.getCodigo() + " - " + exameSoftLab.getDescricao() + "...", false);
            RespostaDTO resposta = enviarSolicitacaoWebService(
                    "/api/tipoDeExame/" + exameSoftLab.getCodigo());
            if (resposta.getStatusCode() != 200) {
                exibirMensagemFalha(resposta);
                examesSemDetalhes.add(exameSoftLab);
                continue;
            }
            try {
                TipoDeExameDTO exameDetalhado = TipoDeExameDTO.fromJson(resposta.getConteudo());
                if (!Funcoes.textoVazio(exameDetalhado.getJsonExameSoftLab())) {
                    gravarArquivoNaPastaDoUsuario(resposta.getConteudo().getBytes(), exameDetalhado.getCodigo());
                    ExameSoftLab exameAtualizado = ExameSoftLab
                            .fromTipoDeExameDTO(exameDetalhado, Variaveis.filialPadrao, codigoLabExterno);
                    examesDetalhados.add(exameAtualizado);
                    examesParaPersistir.add(exameAtualizado);
                } else {
                    examesSemDetalhes.add(exameSoftLab);
                }
            } catch (Exception e) {
                examesSemDetalhes.add(exameSoftLab);
            }

            // Equality is enough because the batch grows by at most one exam per pass.
            if (examesParaPersistir.size() == QTDE_EXAMES_CARREGADOS_PARA_PERSISTIR) {
                persisitrExamesSoftlab(st, examesParaPersistir);
                examesParaPersistir = new ArrayList<>();
            }
        }
        if (!examesParaPersistir.isEmpty()) {
            persisitrExamesSoftlab(st, examesParaPersistir);
            examesParaPersistir.clear();
        }
        Conexao.fecharStatement(st);
        return examesDetalhados;
    }

    /**
     * Commits the batch with arquivaSQL; any exception rolls back the uncommitted work and shows
     * an error, while earlier committed batches stay saved and the caller's loop goes on. Only a
     * DAO result of 2 puts an exam in the included report.
     */
    private void persisitrExamesSoftlab(Statement st,
            List<ExameSoftLab> examesParaPersistir) {
        try {
            for (ExameSoftLab es : examesParaPersistir) {
                int comando = dao.salvarOuAtualizarExames(st, Variaveis.filialPadrao, codigoLabExterno, es);
                if (comando == 2) {
                    examesInseridos.add(es);
                }
            }
            Conexao.arquivaSQL();
        } catch (Exception e) {
            anularSQL();
            ErrorLogger.mostraMensagem(this,
                    "Não foi possível salvar os exames no Banco de Dados"
                    + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Keeps the generic "Nenhum item encontrado" text unless the body contains "key" and "message"
     * and parses as a list of failure objects; then it shows a status description with the first
     * entry, e.g. 403 with key K and message M gives "Acesso negado - K : M". Parse errors are
     * ignored and leave the generic text.
     */
    private void exibirMensagemFalha(RespostaDTO respostaDTO) {
        StringBuilder mensagemFalha = new StringBuilder("Nenhum item encontrado");
        RespostaComFalhaDTO[] respostasComFalha = null;
        if (respostaDTO.getConteudo().contains("key") && respostaDTO.getConteudo().contains("message")) {
            try {
                respostasComFalha = new ObjectMapper()
                        .readValue(respostaDTO.getConteudo(), RespostaComFalhaDTO[].class);
            } catch (Exception e) {
            }
        }
        if (!Objects.isNull(respostasComFalha)) {
            mensagemFalha.delete(0, mensagemFalha.length());
            int statusCode = respostaDTO.getStatusCode();
            if (statusCode == 400) {
                mensagemFalha.append("Erro ao processar requisição");
            } else if (statusCode == 403) {
                mensagemFalha.append("Acesso negado");
            } else if (statusCode == 500) {
                mensagemFalha.append("Erro interno no servidor");
            }
            mensagemFalha.append(" - ").append(respostasComFalha[0].getKey())
                    .append(" : ").append(respostasComFalha[0].getMessage());
        }
        setTextoInformacoesAdicionandoEnter(mensagemFalha.toString(), false);
    }

    /**
     * A read failure yields an empty list, so nothing is removed and no included exams are
     * reported.
     */
    private List<ExameSoftLab> carregarExamesDobanco() {
        Statement st = Conexao.getStatement();
        List<ExameSoftLab> examesNoBanco = new ArrayList<>();
        try {
            examesNoBanco
                    = dao.pesquisarTodosPorFilialELabExterno(st, Variaveis.filialPadrao, codigoLabExterno);
        } catch (Exception e) {
            return examesNoBanco;
        } finally {
            Conexao.fecharStatement(st);
        }
        return examesNoBanco;
    }

    /**
     * Deletes every excluded exam and unlinks related exams in one transaction; a failure rolls
     * all of it back without a message, while the report still lists those exams as excluded.
     */
    private void excluirExames() {
        if (!examesExcluidos.isEmpty()) {
            Statement st = Conexao.getStatement();
            try {
                for (ExameSoftLab es : examesExcluidos) {
                    dao.excluirExame(st, Variaveis.filialPadrao, codigoLabExterno, es.getCodigo());
                }
                atualizarExamesRelacionadosExcluidos(st);
                Conexao.arquivaSQL();
            } catch (Exception e) {
                anularSQL();
            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * Reads each related exam's stored lab JSON for its SoftLab code, builds a key from branch,
     * lab and code, and removes the link when that key is in examesExcluidos; this depends on
     * ExameSoftLab.equals matching the built key to the stored exam.
     */
    private void atualizarExamesRelacionadosExcluidos(Statement st)
            throws SQLException, SalvaDadosException {
        List<ExameMatColetaLabExternoBean> examesRelacionados = dao
                .pesquisarExamesRelacionados(st, Variaveis.filialPadrao, codigoLabExterno);
        for (ExameMatColetaLabExternoBean exameRelacionado : examesRelacionados) {
            IdentificacaoSoftLabDTO identificacaoSoftLab
                    = IdentificacaoSoftLabDTO.fromJson(exameRelacionado.getXmlLabExterno());
            ExameSoftLab exameSoftLab = new ExameSoftLab(Integer.valueOf(Variaveis.filialPadrao),
                    codigoLabExterno,
                    identificacaoSoftLab.getCodigo());
            if (examesExcluidos.contains(exameSoftLab)) {
                dao.removerRelacionamentoLabExterno(st, Variaveis.filialPadrao, codigoLabExterno,
                        exameRelacionado.getExame().getCodigo(),
                        exameRelacionado.getMatColeta().getCodigo());
            }
        }
    }

    /**
     * Writes to <home>/examesSoftLab, creating the folder if needed, as
     * <name>_<ddMMyyyy_HHmm>.json; names are minute-precise, so a second write with the same name
     * in the same minute replaces the first. Errors are ignored and do not affect the import.
     */
    private void gravarArquivoNaPastaDoUsuario(byte[] conteudo, String nomeArquivo) {
        String horaMinuto = LocalDateTime
                .now().format(DateTimeFormatter.ofPattern("ddMMyyyy_HHmm"));
        Path diretorioExamesSoftLab = Paths.get(DIRETORIO_USUARIO
                + File.separator + "examesSoftLab");
        try {
            if (!diretorioExamesSoftLab.toFile().exists()) {
                Files.createDirectories(diretorioExamesSoftLab);
            }
            Files.write(Paths.get(diretorioExamesSoftLab.toString() + File.separator
                    + nomeArquivo + "_" + horaMinuto + ".json"), conteudo);
        } catch (Exception e) {
        }
    }

    private void exibirInformacoes(List<ExameSoftLab> examesNoBanco) {
        // Included exams are printed only when something was stored before this run, so a first
        // import does not list the whole catalog as included.
        if (!examesInseridos.isEmpty() && !examesNoBanco.isEmpty()) {
            setTextoInformacoesAdicionandoEnter("", false);
            setTextoInformacoesAdicionandoEnter(
                    getSeparadorInformacoes("EXAMES INCLUÍDOS PELO LABORATÓRIO DE APOIO"), false);
            for (ExameSoftLab ei : examesInseridos) {
                setTextoInformacoesAdicionandoEnter(ei.getCodigo()
                        + " - " + ei.getDescricao(), false);
            }
            setTextoInformacoesAdicionandoEnter(getSeparadorInformacoes(""), false);
        }
        if (!examesSemDetalhes.isEmpty()) {
            setTextoInformacoesAdicionandoEnter("", false);
            setTextoInformacoesAdicionandoEnter(
                    getSeparadorInformacoes("EXAMES NÃO DETALHADOS PELO LABORATÓRIO DE APOIO"), false);
            for (TipoDeExameDTO esd : examesSemDetalhes) {
                setTextoInformacoesAdicionandoEnter(esd.getCodigo()
                        + " - " + esd.getDescricao(), false);
            }
            setTextoInformacoesAdicionandoEnter(getSeparadorInformacoes(""), false);
        }
        if (!examesExcluidos.isEmpty()) {
            setTextoInformacoesAdicionandoEnter("", false);
            setTextoInformacoesAdicionandoEnter(
                    getSeparadorInformacoes("EXAMES EXCLUÍDOS PELO LABORATÓRIO DE APOIO"), false);
            for (ExameSoftLab ee : examesExcluidos) {
                setTextoInformacoesAdicionandoEnter(ee.getCodigo()
                        + " - " + ee.getDescricao(), false);
            }
            setTextoInformacoesAdicionandoEnter(getSeparadorInformacoes(""), false);
        }
    }

    // Monta uma linha de "=" com o texto informado centralizado
    private String getSeparadorInformacoes(String textoInformativo) {
        int totalPreenchimento = 90;
        // Example: a 10-character text gives 40 "=", the text, then 40 "=", 90 in all; length 11
        // gives 39 + 11 + 40. An empty text skips one slot, leaving 89 "=". A text longer than 90
        // gives a negative position that is never reached, so only "=" is returned.
        int posicaoEscrita = (totalPreenchimento - textoInformativo.length()) / 2;
        String preenchimento = "=";
        int c = 0;
        StringBuilder separador = new StringBuilder();
        while (c < totalPreenchimento) {
            if (c == posicaoEscrita) {
                separador.append(textoInformativo);
                c += textoInformativo.length() == 0 ? 1 : textoInformativo.length();
            } else {
                separador.append(preenchimento);
                c++;
            }
        }
        return separador.toString();
    }

    /**
     * Saves a raw copy, upserts each fasting type and commits once; any failure rolls back every
     * upsert. importarArquivo ignores the returned list.
     */
    private List<IdentificacaoSoftLabDTO> carregarTiposDeJejum() {
        ComunicacaoSoftLab.getInstancia(labExterno.configuracao);
        RespostaDTO respostaDTO = enviarSolicitacaoWebService("/api/tipoDeJejum");
        List<IdentificacaoSoftLabDTO> tiposDeJejum = new ArrayList<>();
        if (respostaDTO.getStatusCode() != 200) {
            exibirMensagemFalha(respostaDTO);
            return tiposDeJejum;
        }
        Statement st = Conexao.getStatement();
        try {
            tiposDeJejum = new ObjectMapper()
                    .readValue(respostaDTO.getConteudo(), new TypeReference<List<IdentificacaoSoftLabDTO>>() {
                    });
            if (!tiposDeJejum.isEmpty()) {
                gravarArquivoNaPastaDoUsuario(respostaDTO.getConteudo().getBytes(), "listaTempoJejumSoftLab");
                for (IdentificacaoSoftLabDTO tj : tiposDeJejum) {
                    dao.salvarOuAtualizarTipoJejum(st, Variaveis.filialPadrao, codigoLabExterno, tj);
                }
                Conexao.arquivaSQL();
            }
        } catch (Exception e) {
            anularSQL();
            return tiposDeJejum;
        } finally {
            Conexao.fecharStatement(st);
        }
        return tiposDeJejum;
    }

    /**
     * Rollback errors are swallowed so the catch blocks that call this can go on.
     */
    private void anularSQL() {
        try {
            Conexao.anulaSQL();
        } catch (SQLException e) {
        }
    }
}
