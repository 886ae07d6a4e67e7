package evtevex.laboratorio.interfaceamento.interfaces.sebia;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.CategoryTableXYDataset;

public class InterfaceListener extends InterfaceArquivoListener {

    private static final int POSICAO_INI_END_PEAK4         = 826;
    private static final int POSICAO_INI_END_PEAK3         = 818;
    private static final int POSICAO_INI_END_PEAK2         = 810;
    private static final int POSICAO_INI_END_PEAK1         = 802;
    private static final int POSICAO_INI_START_PEAK4       = 822;
    private static final int POSICAO_INI_START_PEAK3       = 814;
    private static final int POSICAO_INI_START_PEAK2       = 806;
    private static final int POSICAO_INI_START_PEAK1       = 798;

    private static final int POSICAO_INI_VALOR_FRACOES     = 416;
    private static final int POSICAO_INI_PERCENTUAL_FRACOES= 366;
    private static final int POSICAO_INI_NOME_FRACOES      = 266;
    private static final int POSICAO_INI_QTDE_FRACOES      = 264;
    private static final String POSICAO_PONTO_SEPARADOR          = "8";
    private static final String POSICAO_PONTO_SEPARADOR_MANUAL   = "C";
    private static final String POSICAO_PONTO_SEPARADOR_X        = "X";
    private static final String POSICAO_PONTO_FRACAO_DELETADA    = "1";
    
    private static final int POSICAO_INI_CURVA             = 830;
    
    private static final int BORDA_HORIZONTAL              = 5;
    private static final int BORDA_VERTICAL                = 5;

    private InterfaceConfiguracao configuracao = null;

    private String DIRETORIO_EXPORTACAO    = "";
    private String DIRETORIO_IMPORTACAO    = "";
    private String ARQUIVO_LOCK_EXPORTACAO = "toSebia.dat";
    private String ARQUIVO_LOCK_IMPORTACAO = "toEvtevex.dat";
    private String ARQUIVO_EXPORTACAO      = "IN.DAT";
    private String ARQUIVO_IMPORTACAO      = "OUT.DAT";

    private final Color[] CORES_RACHURA =
       {ScreenUtil.clarearCor(Color.CYAN,100), 
        ScreenUtil.clarearCor(Color.GREEN,100),
        ScreenUtil.clarearCor(Color.YELLOW,100),
        ScreenUtil.clarearCor(Color.MAGENTA,100)
       };
    private final Color[] CORES_RACHURA_PRETO =
       {new Color(77,77,77, 255),
        new Color(100,100,100, 255),
        new Color(133,133,133, 255),
        new Color(166,166,166, 255)
       };
    
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    public InterfaceListener() {
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setDiretorioExportacao(c.getDiretorioExportacao());
        configuracao.setDiretorioImportacao(c.getDiretorioImportacao());
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        DIRETORIO_EXPORTACAO = c.getDiretorioExportacao();
        DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();
    }

    @Override
    public String enviarRequisicao( String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
                                    String rackposition, String prioridade, String fil_codigo,
                                    String int_codigo, String req_codigo, String mco_codigo,
                                    String rec_codigo, String exames, String acao ) {
        File fLock = null;
        try {
            Statement st = Conexao.getStatement();
            
            ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
            exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
            ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);

            StringBuilder file = new StringBuilder();
            file.append(this.DIRETORIO_EXPORTACAO);
            file.append("/");
            file.append(this.ARQUIVO_LOCK_EXPORTACAO);

            fLock = new File(file.toString());
            file = new StringBuilder();
            file.setLength(0);
            file.append(this.DIRETORIO_EXPORTACAO);
            file.append("/");
            file.append(this.ARQUIVO_EXPORTACAO);
            File fWorklist = new File(file.toString());

            if( fLock.exists() ) {
                if( fWorklist.exists() ) {
                    Conexao.fecharStatement(st);
                    return "Aparelho está importando a atual worklist";
                }
                fLock.delete();
                fWorklist = null;
            }
            fLock.createNewFile();

            StringBuilder codigo = new StringBuilder();
            codigo.append(Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial()));
            codigo.append(Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao()));
            codigo.append(Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo()));

            String[] idade = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);
            String dataNasc    = "";
            String idadeAno   = "";
            if ( (idade != null) && (idade.length == 3) ) {
                dataNasc = idade[2];
                idadeAno = idade[0];
            }

            data        =  data.replaceAll("\\/", "");
            dataNasc    =  dataNasc.replaceAll("\\/", "");

            StringBuilder nome = new StringBuilder();
            for(char c : pac_nome.toCharArray()) {
                if(String.valueOf(c).matches("[a-zA-Z0-9 ]")) {
                    nome.append(c);
                }
            }
            pac_nome = nome.toString();
            if(pac_nome.length() > 30 ) {
                pac_nome = pac_nome.substring(0,29);
            }

            // Acrescentar o nome dos pedidos para serem feitos posteriormente nesse equipamento
            for(ExameMaterial e : alternativos) {
                StringBuilder linha = new StringBuilder();
                linha.append(e.getNomeExame());
                linha.append("0000");
                linha.append(Funcoes.preencheVazio(codigo.toString(), 15, Funcoes.DIREITA));
                linha.append(Funcoes.preencheVazio(pac_nome, 30, Funcoes.DIREITA));
                linha.append(Funcoes.preencheVazio(dataNasc, 8, Funcoes.DIREITA));
                linha.append(pac_sexo.substring(0, 1));
                linha.append(Funcoes.preencheVazio(idadeAno, 3, Funcoes.DIREITA));
                linha.append(Funcoes.preencheVazio("", 20, Funcoes.DIREITA));
                linha.append(data);
                linha.append("     ");
                linha.append(Funcoes.preencheVazio("", 30, Funcoes.DIREITA));// Usuario
                linha.append(Funcoes.preencheVazio("", 30, Funcoes.DIREITA));// COD_PROFISSIONAL;
                linha.append(Funcoes.preencheVazio("", 30, Funcoes.DIREITA)); // centro de custo
                linha.append(Funcoes.preencheVazio("", 30, Funcoes.DIREITA));// convenio
                linha.append(Funcoes.preencheVazio("", 30, Funcoes.DIREITA));// 5 LIVRE
                linha.append('\r').append('\n');
                StringUtil.escreverArquivoTexto(file.toString(), linha.toString(), true);
            }

            //mudando status para exportado
            String[] exms = exames.split(" ", 0);
            for(String s : exms ) {
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, 1);
            }
            Conexao.fecharStatement(st);
            
            Conexao.arquivaSQL();
            this.fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para "+pac_nome, 0, 10000);
            this.equipamento.atualizarTabela(0);
            fLock.delete();
            return "Enviando requisição de " + pac_nome;
        }
        catch(Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace());
            try {
                Conexao.anulaSQL();
            }
            catch(SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            }
            if(fLock != null) {
                fLock.delete();
            }
            return "";
        }
    }

    @Override
    public String getMsgEnd() {
        return String.valueOf(String.valueOf('\u0003'));
    }

    @Override
    public String getMsgStart() {
        return String.valueOf(String.valueOf('\u0002'));
    }
    
    @Override
    public String parse(String message) {
        setRX(2000);
        String retorno = null;

        // Mensagens de resultado possuem 2031 caracteres
        if(message.trim().length() == 2031) {
            String req_codigo = message.substring(5, 20).trim();

            try {
                Long.parseLong(req_codigo);
            }
            catch(Exception ex) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                this.fireExcecaoEncontrada(msg.toString());
                return msg.toString();
            }

            if(req_codigo.length() != ParametrosGerais.getDigitosTuboFilial()+ParametrosGerais.getDigitosTuboRequisicao()+ParametrosGerais.getDigitosTuboTubo()) {
                StringBuilder msg = new StringBuilder();
                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
                msg.append(req_codigo);
                this.fireExcecaoEncontrada(msg.toString());
                return null;
            }

            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            try {

                String emi_alternativo = message.substring(0, 1);

                String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
                req_codigo        = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

                // Exame ainda não foi enviado do LIS
                if(fil_codigo.equals("00") || rec_codigo.equals("00")) {
                    return null;
                }

                String int_codigo = this.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
                if(int_codigo == null) {
                    this.fireExcecaoEncontrada("Interfaceamento do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
                    return "Erro ao processar resultado";
                }

                ExameMaterial exame = this.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                if(exame == null) {
                    this.fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para requisição "+fil_codigo+" "+req_codigo+" "+rec_codigo);
                    return null;
                }
                
                Map<String, Object> dados = new HashMap<>();

                String proteina = message.substring(90, 95);
                dados.put("proteinas_totais", proteina.replaceAll("\\.", ","));

                int qtdeFracoes        = Integer.parseInt(message.substring(POSICAO_INI_QTDE_FRACOES, POSICAO_INI_NOME_FRACOES));
                String nomeFracoes     = message.substring(POSICAO_INI_NOME_FRACOES, POSICAO_INI_PERCENTUAL_FRACOES);
                String percFracoes     = message.substring(POSICAO_INI_PERCENTUAL_FRACOES, POSICAO_INI_VALOR_FRACOES);
                String vlrFracoes      = message.substring(POSICAO_INI_VALOR_FRACOES, POSICAO_INI_VALOR_FRACOES+50);

                this.parseFracoes(qtdeFracoes, nomeFracoes, percFracoes, vlrFracoes, dados);

                int larguraDisponivel = 0;
                int alturaDisponivel = 0;
                try {
                    larguraDisponivel = Funcoes.textoVazio(configuracao.getLarguraGrafico())  ? 500 : Integer.parseInt( configuracao.getLarguraGrafico());
                    alturaDisponivel = Funcoes.textoVazio(configuracao.getAlturaGrafico()) ? 400 : Integer.parseInt( configuracao.getAlturaGrafico());
                }
                catch(Exception e) {
                    larguraDisponivel = 300;
                    alturaDisponivel = 216;
                }

                this.parseCurva(message, dados, larguraDisponivel, alturaDisponivel, nomeFracoes, qtdeFracoes );

                StringBuilder nomeFita = new StringBuilder();
                nomeFita.append(DIRETORIO_IMPORTACAO);
                nomeFita.append("/");
                File fDir = new File(nomeFita.toString());
                
                FilenameFilter filter = new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".jpeg");
                    }
                };

                File[] imgs = fDir.listFiles(filter);
                
                // base64
                if(imgs != null) {
                    for(File f: imgs) {
                        String s = f.getName();
                        s = s.substring(s.length()-17, s.length()-5);
                        if(s.equalsIgnoreCase(fil_codigo+req_codigo+rec_codigo)) {
                            Image image = ImageIO.read(f);
                            ImageIcon ib = new ImageIcon(image);
                            String foto64 = new Base64().encodeAsString(ImagemUtils.imageToByte(ib.getImage()));
                            dados.put("eforese_curva", foto64);
                            f.delete();
                            break;
                        } 
                    }
                }

                String comentario = message.substring(557, 787);
                if(!Funcoes.textoVazio(comentario))
                    dados.put("observacao_01", comentario.trim());

                if(exame != null)
                    atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);

                Conexao.arquivaSQL();
                this.fireAtualizarTabela();
            }
            catch(SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                try {
                    Conexao.anulaSQL();
                    return "Erro ao realizar parse de dados recebidos do equipamento";
                }
                catch(Exception e1) {
                    return "Erro ao realizar parse de dados recebidos do equipamento";
                }
            }
            catch(Exception ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                return "Erro ao realizar parse de dados recebidos do equipamento";
            }
            finally {
                Conexao.fecharStatement(st, st2);
            }
        }
        return retorno;

    }

    private int[] obtemPosicaoRachurasGrafico(String message, int qtdePontos) {

        int area1Start  = Integer.parseInt(message.substring(POSICAO_INI_START_PEAK1, POSICAO_INI_END_PEAK1));
        int area1End    = Integer.parseInt(message.substring(POSICAO_INI_END_PEAK1, POSICAO_INI_START_PEAK2));
        int area2Start  = Integer.parseInt(message.substring(POSICAO_INI_START_PEAK2, POSICAO_INI_END_PEAK2));
        int area2End    = Integer.parseInt(message.substring(POSICAO_INI_END_PEAK2, POSICAO_INI_START_PEAK3));
        int area3Start  = Integer.parseInt(message.substring(POSICAO_INI_START_PEAK3, POSICAO_INI_END_PEAK3));
        int area3End    = Integer.parseInt(message.substring(POSICAO_INI_END_PEAK3, POSICAO_INI_START_PEAK4));
        int area4Start  = Integer.parseInt(message.substring(POSICAO_INI_START_PEAK4, POSICAO_INI_END_PEAK4));
        int area4End    = Integer.parseInt(message.substring(POSICAO_INI_END_PEAK4, POSICAO_INI_CURVA));

        int[] posicaoRachuras = new int[8];

        // inverte
        posicaoRachuras[0] = qtdePontos - area1End;
        posicaoRachuras[1] = qtdePontos - area1Start;
        posicaoRachuras[2] = qtdePontos - area2End;
        posicaoRachuras[3] = qtdePontos - area2Start;
        posicaoRachuras[4] = qtdePontos - area3End;
        posicaoRachuras[5] = qtdePontos - area3Start;
        posicaoRachuras[6] = qtdePontos - area4End;
        posicaoRachuras[7] = qtdePontos - area4Start;

        return posicaoRachuras;
    }

    private void parseFracoes(int qtdeFracoes, String fracoes, String percentuais, String valores, Map<String, Object> dados) {
        for(int i = 0; i < qtdeFracoes; i++) {
            String nome = fracoes.substring(i*10, (i*10)+10).trim();
            if(!Funcoes.textoVazio(nome)) {
                String campo = "fracao" + (i+1);
                String campoPerc = campo +"_porcentagem";
                String campoValor = campo+"_contagem";
                
                String perc = percentuais.substring(i*5,(i*5)+5);
                String vlr = valores.substring(i*5,(i*5)+5);

                perc = perc.replaceAll("\\.", ",");
                vlr = vlr.replaceAll("\\.", ",");

                dados.put(campoPerc.toLowerCase(), perc);
                dados.put(campoValor.toLowerCase(), vlr);
            }
        }
    }

    private void parseCurva(String mensagem, Map<String, Object> dados, int larguraDisponivel, int alturaDisponivel, String nomeFracoes, int qtdeFracoes ) {
        int qtdePontos = Integer.parseInt(mensagem.substring(789, 793));

        int[] rachuras = this.obtemPosicaoRachurasGrafico(mensagem, qtdePontos);
        String[] nomesFracoes = new String[qtdeFracoes];
        for(int i = 0; i < qtdeFracoes; i++) {
            nomesFracoes[i] = nomeFracoes.substring(i*10, (i*10)+10).trim();
        }

        String[] pontosTipo = new String[qtdePontos];
        int[] posicoesFracoes = new int[qtdeFracoes+1];

        // PONTOS
        String pontos = mensagem.substring(POSICAO_INI_CURVA, mensagem.indexOf("|"));
        CategoryTableXYDataset dt = new CategoryTableXYDataset();

        int altura = 0;
        for(int i = 0; i < qtdePontos; i++) {
            String ponto = pontos.substring(i*4, (i*4)+4);
            pontosTipo[i] = ponto.substring(0, 1);
            altura = 0;

            if(!pontosTipo[i].equalsIgnoreCase(POSICAO_PONTO_FRACAO_DELETADA))
                altura = Integer.parseInt(ponto.substring(1, ponto.length()),16);

            if(altura < 1) altura = 1;

            dt.add(i, altura, "");
        }

        // Gera o gráfico e transforma em um bufferimage
        JFreeChart chart = ChartFactory.createXYLineChart("", "", "", dt, PlotOrientation.VERTICAL, false, false, false);
        XYPlot plt = chart.getXYPlot();
        plt.setRangeGridlinesVisible(false);
        plt.setDomainGridlinesVisible(false);
        plt.setOutlinePaint(Color.WHITE);
        plt.setDomainTickBandPaint(Color.WHITE);
        plt.getDomainAxis().setRange(0, qtdePontos);
        plt.getDomainAxis().setTickLabelsVisible(false);
        plt.getDomainAxis().setTickMarksVisible(false);
        plt.getRangeAxis().setTickLabelsVisible(false);
        plt.getRangeAxis().setTickMarksVisible(false);
        plt.setInsets(new Insets(0, 0, 0, 0));
        XYItemRenderer lineRenderer = plt.getRenderer();
        lineRenderer.setSeriesPaint(0,Color.BLACK);
        plt.setRenderer(lineRenderer);

        int width = larguraDisponivel;
        int height = alturaDisponivel;
        int bordaHorizontal = BORDA_HORIZONTAL;
        int bordaVertical = BORDA_VERTICAL;
        bordaHorizontal = (bordaHorizontal*larguraDisponivel)/qtdePontos;
        bordaVertical = bordaVertical*alturaDisponivel/216;
        BufferedImage imgGrafico = chart.createBufferedImage(width , height);
        BufferedImage imgFinal = new BufferedImage(width+(bordaHorizontal*2), height+(bordaVertical*2), BufferedImage.TYPE_INT_RGB);
        Graphics g = imgFinal.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width+(bordaHorizontal*2), height+(bordaVertical*2));
        g.setColor(Color.BLACK);

        g.drawImage(imgGrafico,bordaHorizontal,bordaVertical,null);
        
        g.setColor(configuracao.getGraficoPreto() ? Color.BLACK : Color.BLUE);
        g.drawLine(bordaHorizontal,height+bordaVertical,width+bordaHorizontal,height+bordaVertical);

        // Recupera a posição no eixo X das fraçoes
        int pos = 0;
        for(int x = 0; x < qtdePontos; x++) {
            if(pontosTipo[x].equalsIgnoreCase(POSICAO_PONTO_SEPARADOR) ||
               pontosTipo[x].equalsIgnoreCase(POSICAO_PONTO_SEPARADOR_MANUAL) ||
               pontosTipo[x].equalsIgnoreCase(POSICAO_PONTO_SEPARADOR_X)  ) {
                    for(int y = height+bordaVertical-1; y > 0; y--) {
                        if(imgFinal.getRGB(this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x), y) != -1 ) { // WHITE

                            // Coloca linha em encontra as fraçoes
                            posicoesFracoes[pos++] = this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x);
                            g.setColor(configuracao.getGraficoPreto() ? Color.BLACK : Color.ORANGE);
                            g.drawLine(this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x),
                                       height+(bordaVertical*2),
                                       this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x),
                                       y+1);
                            break;
                        }
                    }
            }
        }

        for(int x = 0; x < qtdePontos; x++) {

            // Pinta rachura
            Color cor = this.getCorPontoRachura(rachuras, x);
            if(cor != null) {
                g.setColor(cor);
                for(int y = height+bordaVertical-1; y > 0; y--) {
                    if(imgFinal.getRGB(this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x), y) != -1 ) { // WHITE
                        g.drawLine(this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x),
                                   height+bordaVertical-1,
                                   this.calculaPosicaoDoEixoX(larguraDisponivel, qtdePontos, bordaHorizontal, x), 
                                   y);
                        break;
                    }
                }
            }
        }

        // Coloca os nomes das fraçoes
        JLabel label = new JLabel();
        Font fonte = new Font(label.getFont().getName(), label.getFont().getStyle(), this.calculaTamanhoFonte(larguraDisponivel) );
        g.setFont(fonte);
        FontMetrics metrica = g.getFontMetrics(fonte);

        g.setColor(Color.BLACK);
        for(int i = 0; i < posicoesFracoes.length-1; i++) {
            int posicaoX = 0;
            int posicaoY = Integer.MAX_VALUE;
            for(int x = posicoesFracoes[i]; x < posicoesFracoes[i+1]; x++) {
                for(int y = height+bordaVertical-1; y > 0; y--) {
                    if(imgFinal.getRGB(x, y) != -1 ) { // WHITE
                        if(posicaoY > y) {
                            posicaoY = y;
                            posicaoX = x;
                        }
                        break;
                    }
                }
            }

            int posicaoXCalculada = (int) (posicaoX - (metrica.getStringBounds(nomesFracoes[i], g).getWidth()/2));

            g.drawString(nomesFracoes[i], posicaoXCalculada < posicoesFracoes[i] ? posicoesFracoes[i] : posicaoXCalculada, height+(bordaVertical*2));
        }

        Image i = Toolkit.getDefaultToolkit().createImage(imgFinal.getSource());
        String foto64 = new Base64().encodeAsString(ImagemUtils.imageToByte(i));
        dados.put("eforese_grafico", foto64);
    }

    private int calculaTamanhoFonte(int larguraDisponivel) {
        return (5*larguraDisponivel+2740)/524;
    }

    private int calculaPosicaoDoEixoX(int larguraDisponivel, int qtdePontos, int bordaHorizontal, int x) {
        return (x*larguraDisponivel)/qtdePontos+bordaHorizontal;
    }

    private Color getCorPontoRachura(int[] rachuras, int posicaoNoEixoX) {
        if( posicaoNoEixoX > rachuras[7] &&
            posicaoNoEixoX < rachuras[6] ) {
                return configuracao.getGraficoPreto() ? CORES_RACHURA_PRETO[0] : CORES_RACHURA[0];
        }
        else if( posicaoNoEixoX > rachuras[5] &&
                 posicaoNoEixoX < rachuras[4] ) {
                    return configuracao.getGraficoPreto() ? CORES_RACHURA_PRETO[1] : CORES_RACHURA[1];
        }
        else if( posicaoNoEixoX > rachuras[3] &&
                 posicaoNoEixoX < rachuras[2] ) {
                    return configuracao.getGraficoPreto() ? CORES_RACHURA_PRETO[2] : CORES_RACHURA[2];
        }
        else if( posicaoNoEixoX > rachuras[1] &&
                 posicaoNoEixoX < rachuras[0] ) {
                    return configuracao.getGraficoPreto() ? CORES_RACHURA_PRETO[3] : CORES_RACHURA[3];
        }
        return null;
    }

    private void geraImagemCurva(BufferedImage image, String name) throws IOException {
        File img = new File("/home/usuario/sebia/"+name+".png");
        ImageIO.write(image, "png", img);
    }

    private void addListaRecebimento(String message ) {
        this.threadRecebimento.addListaRecebimento(message);
        this.restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        if(threadRecebimento != null && 
           !threadRecebimento.isInterrupted() &&
            threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()
        )
            return ;

        if(threadRecebimento != null &&
           (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())
        ) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }

        if(threadRecebimento != null)
            threadRecebimento.start();
    }

    class ThreadRecebimento extends Thread {
        private ArrayList<String> listaRecebimento = new ArrayList<>();
        private boolean encerrada = false;

        public ThreadRecebimento() {
        }

        public synchronized ArrayList<String> getListaRecebimento() {
            return this.listaRecebimento;
        }

        public synchronized void addListaRecebimento(String message) {
            listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(ArrayList<String> messages) {
            listaRecebimento.addAll(messages);
        }

        private synchronized boolean isEncerrada() {
            return encerrada;
        }

        private synchronized String proximaMensagem() {
            if (listaRecebimento.isEmpty()) {
                encerrada = true;
                return null;
            }
            return listaRecebimento.remove(0);
        }

        @Override
        public void run() {
            try {
                String message;
                while((message = proximaMensagem()) != null) {
                    String resultado = InterfaceListener.this.parse(message);
                    if(resultado != null) {
                        InterfaceListener.this.fireMensagemEnviada(resultado, 0, 10000);
                    }
                    sleep(450);
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void buscarResultados(Date inicio, Date termino) {
        File fLock = null;
        try {
            StringBuilder file = new StringBuilder();
            file.append(this.DIRETORIO_IMPORTACAO);
            file.append("/");
            file.append(this.ARQUIVO_LOCK_IMPORTACAO);
            fLock = new File(file.toString());
            if ( fLock.exists() ) {
                return;
            }
            fLock.createNewFile();
            file.setLength(0);
            file.append(this.DIRETORIO_IMPORTACAO);
            file.append("/");
            file.append(this.ARQUIVO_IMPORTACAO);
            File fOUT = new File(file.toString());
            if(fOUT.exists()) {
                String[] linhas = StringUtil.lerArquivoTexto(fOUT).split("\n");
                for(String l: linhas) {
                    this.addListaRecebimento(l);
                    this.restartThreadRecebimento();
                }
            }
            
            // Move o arquivo lido para a pasta "importados" com data e hora no nome
            String nomeOriginal = fOUT.getName().substring(0, fOUT.getName().indexOf(".")) + "_" + Funcoes.formataData("dd-MM-yyyy_HH_mm_ss", Calendar.getInstance().getTime()) + ".DAT";
            File dir = new File(this.DIRETORIO_IMPORTACAO + File.separator + "importados");
            if(!dir.exists()) {
                dir.mkdir();
                dir.setWritable(true);
            }
            File renomeado = new File(dir.getAbsolutePath() + File.separator +  nomeOriginal);
            fOUT.renameTo(renomeado);
            
            fLock.delete();
        }
        catch(Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "InterfaceListener - Sebia: 395");
            if(fLock != null) {
                fLock.delete();
            }
        }
    }
}
