/*
 * Exchanges sample orders and results with an instrument through text files and two external
 * commands. The constructor copies directories and commands from the first configured equipment.
 * enviarRequisicao writes a two-line file named by the sample code, runs the export command and
 * marks each exam as sent. buscarResultados runs the import command for a date range and passes
 * each result file base path to parse. parse rebuilds the branch, request and tube codes from the
 * name, reads the fractions and two images into a map, saves them and deletes the files.
 */
package evtevex.laboratorio.interfaceamento.interfaces.denscan;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaFILE;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Image;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;

public class InterfaceListener extends InterfaceArquivoListener {

    /**
     * Holds the directories, variable XML, export file name and date range that are set just
     * before each parseComando call, so those setters must run first.
     */
    private InterfaceConfiguracao configuracao;
    private String DIRETORIO_EXPORTACAO = "";
    private String DIRETORIO_IMPORTACAO = "";
    private String COMANDO_EXPORTACAO = "";
    private String COMANDO_IMPORTACAO = "";
    /**
     * Exam name used in parse to look up the interfacing code and the LIS exam for a sample.
     */
    private String NOME_EXAME = "EFRO";

    public InterfaceListener() {
        // Only the first configured equipment is read.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setDiretorioExportacao(c.getDiretorioExportacao());
        configuracao.setDiretorioImportacao(c.getDiretorioImportacao());
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        DIRETORIO_EXPORTACAO = c.getDiretorioExportacao();
        COMANDO_EXPORTACAO = c.getComandoExportacao();
        DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();
        COMANDO_IMPORTACAO = c.getComandoImportacao();
    }
    @Override
    /**
     * Metodo que monta o arquivo com os dados de paciente, requisicao, tubo e
     * exames para envio e executa o comando de exportacao
     *
     * @param int_codigo codigo do interfaceamento
     */
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo,
            String int_codigo, String req_codigo, String mco_codigo,
            String rec_codigo, String exames, String acao) {
        try {
            // Each part is padded to its configured width so parse can split the name back by
            // those same widths. With widths 2, 6 and 2 the code is 10 characters long.
            String codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            codigo += Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            codigo += Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            String arquivo = codigo + ".txt";
            // Stored on the configuration before parseComando builds the export command at the end
            // of this method.
            configuracao.setArquivoExportacao(arquivo);
            // A backslash is used as the path separator.
            arquivo = DIRETORIO_EXPORTACAO + "\\" + arquivo;
            PortaFILE p = (PortaFILE) getPortaCOM();
            p.createFile(arquivo);
            StringBuilder texto = new StringBuilder();
            //Cria o cabecalho
            //Paciente
            texto.append("P | ").append(codigo).append(";").append(pac_nome).append(";")
                    .append(";").append(";").append(pac_sexo).append(";");
            p.write(texto.toString());
            p.newLine();
            texto.setLength(0);

            //Amostra
            texto.append("A | ").append(codigo).append(";").append(configuracao.getRequisitante()).append(";")
                    .append(configuracao.getAnalista()).append(";").append(configuracao.getMetodologia()).append(";")
                    .append(configuracao.getDepartamento()).append(";").append(data).append(";")
                    .append(";").append(";").append(";");
            p.write(texto.toString());
            p.newLine();
            // Closed before the export command runs, so the command sees the complete file.
            p.closeFile();
            String cmd = configuracao.parseComando(COMANDO_EXPORTACAO);
            // waitFor blocks until the command ends; its exit code is not checked before the exams
            // are marked.
            Process proc = Runtime.getRuntime().exec(cmd);
            proc.waitFor();
            Statement st = Conexao.getStatement();
            // Exam codes arrive separated by spaces; each one gets situation 1 on the same
            // statement.
            String[] exms = exames.split(" ", 0);
            for (String s : exms) {
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo,
                        int_codigo, null, 1);
            }
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            equipamento.atualizarTabela(0);
            return "Enviando requisição de " + pac_nome;
        } catch (IOException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(),
                    ex.getStackTrace());
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(),
                    ex.getStackTrace());
        } catch (InterruptedException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(),
                    ex.getStackTrace());
        }
        // Reached only after a caught exception, which has already been shown through ErrorLogger.
        return "";
    }

    /**
     * Metodo que trata o retorno do equipamento
     *
     * @param message caminho dos arquivos de resultado, sem extensao
     */
    @Override
    public String parse(String message) {
        // The text after the last backslash is the sample code. It must parse as a long, otherwise
        // the failure is reported and null is returned before any statement is opened.
        String req_codigo = message.substring(message.lastIndexOf("\\") + 1);
        try {
            Long.parseLong(req_codigo);
        } catch (Exception ex) {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            fireExcecaoEncontrada(msg.toString());
            return null;
        }
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            // For "0100034507" with branch and tube widths of 2, this gives branch "01", tube "07"
            // and request "000345". A code shorter than both widths makes substring throw, which
            // the general catch reports.
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
            // The early return still passes through finally, so both statements are closed.
            if (int_codigo == null) {
                fireExcecaoEncontrada("Interfaceamento do exame " + NOME_EXAME
                        + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                return "Erro ao processar resultado";
            }
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
            if (exame == null) {
                fireExcecaoEncontrada("Código LIS do exame " + NOME_EXAME
                        + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            } else {
                Map<String, Object> dados = new HashMap<>();
                // Each file is deleted after the data is saved, so a later search does not process
                // it again. If the text file cannot be read, the exception skips every deletion.
                File f = new File(message + ".txt");
                // Both images are optional: parseResultadoImagem catches its IOException and
                // leaves that key out, while a failure in the text file aborts the whole result.
                parseResultadoTexto(f, dados);

                File fg = new File(message + "_g.bmp");
                parseResultadoImagem(fg, dados, "eforese_grafico");

                File fi = new File(message + "_i.bmp");
                parseResultadoImagem(fi, dados, "eforese_curva");

                if (exame != null) {
                    atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
                            exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
                }
                // Deletion happens only after this call, so the files stay in place if saving
                // throws.
                Conexao.arquivaSQL();
                f.delete();
                fg.delete();
                fi.delete();
                fireAtualizarTabela();
            }
        } catch (SQLException ex) {
            // On a database error a rollback through anulaSQL is tried. The same message is
            // returned whether or not it succeeds.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
                return "Erro ao realizar parse de dados recebidos do equipamento";
            } catch (Exception e) {
                return "Erro ao realizar parse de dados recebidos do equipamento";
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return "Erro ao realizar parse de dados recebidos do equipamento";
        } finally {
            // Runs on every path out of the try, including the early return when no interfacing
            // code is found.
            Conexao.fecharStatement(st, st2);
        }
        return "Resultados recebidos com sucesso";
    }

    /**
     * Fills dados from the result text. Lines starting with R or A, in either case, are read and
     * others are ignored. For "R;Albumina;+55.2;3.1" the values go to albumina_porcentagem "55.2"
     * and albumina_contagem "3.1". An empty line makes substring throw, and the exception goes up
     * to parse.
     */
    private void parseResultadoTexto(File file, Map<String, Object> dados) throws Exception {
        String[] linhas = StringUtil.lerArquivoTexto(file).split("\n");
        for (String s : linhas) {
            String l = s.substring(0, 1);
            if (l.equalsIgnoreCase("R")) {
                String[] campos = s.split(";");
                // Fraction names outside these five leave dados unchanged.
                if (campos[1].equalsIgnoreCase("albumina")) {
                    dados.put("albumina_porcentagem", arrumaValor(campos[2]));
                    dados.put("albumina_contagem", arrumaValor(campos[3]));
                } else if (campos[1].equalsIgnoreCase("alfa 1")) {
                    dados.put("alfa1_porcentagem", arrumaValor(campos[2]));
                    dados.put("alfa1_contagem", arrumaValor(campos[3]));
                } else if (campos[1].equalsIgnoreCase("alfa 2")) {
                    dados.put("alfa2_porcentagem", arrumaValor(campos[2]));
                    dados.put("alfa2_contagem", arrumaValor(campos[3]));
                } else if (campos[1].equalsIgnoreCase("beta")) {
                    dados.put("beta_porcentagem", arrumaValor(campos[2]));
                    dados.put("beta_contagem", arrumaValor(campos[3]));
                } else if (campos[1].equalsIgnoreCase("gama")) {
                    dados.put("gama_porcentagem", arrumaValor(campos[2]));
                    dados.put("gama_contagem", arrumaValor(campos[3]));
                }
            } else if (l.equalsIgnoreCase("A")) {
                String[] campos = s.split(";");
                // The A line has total protein at field 6 and the A/G ratio at field 8; fewer
                // fields throw out of bounds.
                dados.put("proteinas_totais", arrumaValor(campos[6]));
                dados.put("relacao_ag", arrumaValor(campos[8]));
            }
        }
    }

    /**
     * Removes one leading sign only: "-1.5" becomes "1.5" and "+2" becomes "2"; other values are
     * returned unchanged.
     */
    private String arrumaValor(String valor) {
        if (valor.startsWith("+") || valor.startsWith("-")) {
            return valor.substring(1);
        }
        return valor;
    }

    /**
     * Reads the bitmap, converts it to bytes through ImagemUtils and stores it in dados as a
     * Base64 string under campo. An IOException is printed and the key is left unset.
     */
    private void parseResultadoImagem(File file, Map<String, Object> dados, String campo) {
        try {
            Image image = ImageIO.read(file);
            ImageIcon ib = new ImageIcon(image);
            String foto64 = new Base64().encodeAsString(ImagemUtils.imageToByte(ib.getImage()));
            dados.put(campo, foto64);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Metodo que pega todos os resultados de um perido determinado por inicio e
     * fim
     */
    @Override
    public void buscarResultados(Date inicio, Date termino) {
        try {
            // Both dates go in as dd/MM/yyyy on the configuration before the import command is
            // built from it.
            configuracao.setDataInicial(new SimpleDateFormat("dd/MM/yyyy").format(inicio));
            configuracao.setDataFinal(new SimpleDateFormat("dd/MM/yyyy").format(termino));
            String cmd = configuracao.parseComando(COMANDO_IMPORTACAO);
            Process proc = Runtime.getRuntime().exec(cmd);
            proc.waitFor();
            // Each result is found by its .txt file; parse finds the matching _g.bmp and _i.bmp
            // files from the same base name.
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".txt");
                }
            };
            File file = new File(DIRETORIO_IMPORTACAO);
            // listFiles returns null when the directory is missing or cannot be read, and then no
            // result is processed.
            File[] files = file.listFiles(filter);
            if (files != null) {
                for (File f : files) {
                    String path = f.getAbsolutePath();
                    // Cuts the four characters of ".txt" to get the base path. The return value of
                    // parse is not used, since parse reports its own errors through events.
                    parse(path.substring(0, path.length() - 4));
                }
            }
        } catch (IOException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(),
                    ex.getStackTrace());
        } catch (InterruptedException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(),
                    ex.getStackTrace());
        }
    }
}
