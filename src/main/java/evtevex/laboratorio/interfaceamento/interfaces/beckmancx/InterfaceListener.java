package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {

   public static final char LB = 1;
   public static final char LBO = 2;
   private boolean lastAck = false;
   private boolean inicioRack = false;
   private boolean rackIniciada = false;
   private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
   private Requisicao ultimaRequisicao = null;
   private PanelAbaAbstrata abaRack = null;

   @Override
   public void fcTimedOut(EventObject e) throws Exception {
   }

   @Override
   public void dataChanged() {
      Runnable run = new Runnable() {
         @Override
         public void run() {
            try {
               String message = getPortaCOM().getInputString();
               if (message.equals("")) {
                  return;
               }
               if (message.length() == 1) {
                  char c = message.charAt(0);
                  if (c == '\u0003' || c == '\u0004' || c == '\u0006' || c == LB || c == '\u0015') {
                     getPortaCOM().clearInputString();
                     handShakeCharReceived(c);
                  }
                  return;
               } else {
                  message = getPortaCOM().removeInputString(getMsgEnd());
                  if (message.equals("")) {
                     return;
                  }
                  // devolve o acknowledge
                  getPortaCOM().write(lastAck ? String.valueOf('\u0003') : String.valueOf('\u0006'));
                  lastAck = !lastAck;

                  addListaRecebimento(message);
                  restartThreadRecebimento();

               }
            } catch (Exception ex) {
               ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
               fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
               try {
                  Conexao.anulaSQL();
               } catch (SQLException e) {
                  return;
               }
            }
         }
      };
      SwingUtilities.invokeLater(run);
   }

   @Override
   public void handShakeCharReceived(final char c) {
      Runnable run = new Runnable() {
         @Override
         public void run() {
            try {
               switch (c) {
                  case LB:
                     getPortaCOM().write(String.valueOf('\u0006'));
                     lastAck = true;
                     break;
                  case '\u0004':
                     iniciarTransmissaoRack(abaRack);
                     break;
                  case '\u0006':
                  case '\u0003':
                     if (inicioRack) {
                        if (!rackIniciada) {
                           rackIniciada = true;
                           enviarProximaRequisicao(abaRack);
                        } else {
                           rackIniciada = false;
                           inicioRack = false;
                           getPortaCOM().write(String.valueOf('\u0004'));
                        }
                     }
                     break;
                  case '\u0015':
                     if (inicioRack) {
                        rackIniciada = false;
                     }
                     break;
               }
            } catch (Exception ex) {
               ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
               fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
               setIdle();
            }
         }
      };
      SwingUtilities.invokeLater(run);
   }

   @Override
   public String getMsgEnd() {
      return LINE;
   }

   @Override
   public String getMsgStart() {
      return "[";
   }

   public void iniciarTransmissaoRack(PanelAbaAbstrata abaRack) throws IOException, InterruptedException {
      this.inicioRack = true;
      this.rackIniciada = false;
      this.abaRack = abaRack;
      getPortaCOM().write(String.valueOf(LB));
   }

   @Override
   public String parse(String message) {
      Statement st = Conexao.getStatement();
      Statement st2 = Conexao.getStatement();
      try {
         int idx = message.indexOf("]");
         message.substring(idx + 1, message.length());
         message = message.substring(1, idx);
         String rec_codigo = null;
         String emi_alternativo = null;
         String fil_codigo = null;
         String resultado = null;
         String int_codigo = null;

         List<String> fields = new ArrayList<String>();
         StringTokenizer tokenizer = new StringTokenizer(message, ",");
         while (tokenizer.hasMoreElements()) {
            fields.add(tokenizer.nextToken());
         }
         if (fields == null || fields.size() == 0) {
            return "";
         }
         String device = fields.remove(0);
         int stream = Integer.parseInt(fields.remove(0));
         int function = Integer.parseInt(fields.remove(0));
         if (stream == 401 && function == 2) {
            // resultado do acknowledge do pedido
            if (ultimaRequisicao != null) {
               String pos = fields.remove(0);
               String acession = fields.remove(0);
               StringBuilder rack = new StringBuilder();
               rack.append(StringUtil.preencheString(ultimaRequisicao.getSector(), 2, '0', 1));
               rack.append(",");
               rack.append(StringUtil.preencheString(ultimaRequisicao.getCup(), 2, '0', 1));
               rack.append(",");
               if (acession.trim().length() > 14) {
                  acession = acession.substring(0, 14);
               }
               rack.append(acession);
               // atualiza a situação dos exames enviados
               for (String e : ultimaRequisicao.getExames()) {
                  atualizarSituacaoExame(st,
                   ultimaRequisicao.getFil_codigo(), ultimaRequisicao.getReq_codigo(),
                   ultimaRequisicao.getRec_codigo(), e, ultimaRequisicao.getMco_codigo(),
                   ultimaRequisicao.getInt_codigo(), rack.toString(), ultimaRequisicao.getSituacao() == 2 ? 3 : 1);
               }
               Conexao.arquivaSQL();
            }
         } else if (stream == 402 && function == 3) {
            // resultado recebido
            String transport = fields.remove(0);
            String pos = fields.remove(0);
            String acession = fields.remove(0);
            String species = fields.remove(0);
            String sector = fields.remove(0);
            String cup = fields.remove(0);
            emi_alternativo = fields.remove(0).trim();
            String parameters = fields.remove(0);
            String flags = fields.remove(0);
            String units = fields.remove(0);
            String test_flags = fields.remove(0);
            resultado = fields.remove(0);


            String rack = sector + "," + cup + "," + acession;
            String req_cod = getRequisicaoRack(rack);
            if (Funcoes.textoVazio(req_cod)
             || req_cod.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
             + ParametrosGerais.getDigitosTuboTubo()) {
               return "Resultados recebidos para requisição inválida ou não interfaceada: " + req_cod;
            }
            fil_codigo = req_cod.substring(0, ParametrosGerais.getDigitosTuboFilial());
            req_cod = req_cod.substring(ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = req_cod.substring(req_cod.length() - ParametrosGerais.getDigitosTuboTubo());
            req_cod = req_cod.substring(0, req_cod.length() - ParametrosGerais.getDigitosTuboTubo());
            int_codigo = getIntCodigo(fil_codigo, req_cod, rec_codigo, emi_alternativo);
            if (int_codigo == null) {
               fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição "
                + fil_codigo + " " + req_cod + " " + rec_codigo);
               return "Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição "
                + fil_codigo + " " + req_cod + " " + rec_codigo;
            }
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_cod, rec_codigo, emi_alternativo);
            if (exame == null) {
               fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição "
                + fil_codigo + " " + req_cod + " " + rec_codigo);
            } else {
               Map<String, Object> dados = new HashMap<String, Object>();
               int sit = getExameSituacao(st,
                fil_codigo, int_codigo, req_cod, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
               String campo = sit < 3
                ? "resultado_quantitativo"
                : "repeticao_quantitativo";
               dados.put(campo, arrumaValor(resultado, fil_codigo, exame.getNomeExame(),
                exame.getCodigoMaterial(), int_codigo));

               atualizarDadosExame(st, st2,
                fil_codigo, req_cod, rec_codigo,
                exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
            }
         }
         Conexao.arquivaSQL();
         fireAtualizarTabela();


         return "";
      } catch (SQLException ex) {
         ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
         try {
            Conexao.anulaSQL();
         } catch (Exception e) {
         }
         return "Erro ao realizar parse de dados recebidos do equipamento";
      } catch (Exception ex) {
         ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
         return "Erro ao realizar parse de dados recebidos do equipamento";
      } finally {
         Conexao.fecharStatement(st, st2);
      }
   }

   // identifica e envia a próxima requisição da aba
   private void enviarProximaRequisicao(PanelAbaAbstrata aba) {
      if (aba == null) {
         return;
      }
      int colRack = aba.getColIndice("Rack");
      int colExames = aba.getColIndice("Exame");
      int colSituacao = aba.getColIndice("Sit");
      for (int i = 0; i < aba.getRowCount(); i++) {
         String rack = (String) aba.getValueAt(i, colRack);
         String situacao = colSituacao == -1 ? PanelAbaAbstrata.SIT_NAO_ENVIADO : (String) aba.getValueAt(i, colSituacao);
         if (!Funcoes.textoVazio(rack)) {
            if (situacao.equalsIgnoreCase(PanelAbaAbstrata.SIT_NAO_ENVIADO)
             || situacao.equalsIgnoreCase(PanelAbaAbstrata.SIT_A_REPETIR)) {
               String exames = (String) aba.getValueAt(i, colExames);
               aba.transmiteExames(i, exames);
               return;
            }
         }
      }
      try {
         this.rackIniciada = false;
         this.inicioRack = false;
         getPortaCOM().write(String.valueOf('\u0004'));
      } catch (IOException e) {
         ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
      }
   }

   @Override
   public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
    String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo,
    String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
      Statement st = null;
      try {
         AbstractInterfaceamento equipamento = this.equipamento;
         if (acao.equalsIgnoreCase("C")) {
            return "";
         }
         ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
         st = Conexao.getStatement();

         exa_lista = ExamesUtil.desmembrarExames(st,
          fil_codigo, int_codigo, exa_lista);

         ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st,
          fil_codigo, int_codigo, exa_lista);

         ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
         for (ExameMaterial e : alternativos) {
            if (!temporario.contains(e)) {
               temporario.add(e);
            }
         }
         alternativos = new ExameMaterial[temporario.size()];
         for (int i = 0; i < temporario.size(); i++) {
            alternativos[i] = temporario.get(i);
         }
         String sector = rackposition.substring(0, rackposition.indexOf(","));
         rackposition = rackposition.substring(rackposition.indexOf(",") + 1);
         String cup;
         if (rackposition.indexOf(",") > 0) {
            cup = rackposition.substring(0, rackposition.indexOf(","));
         } else {
            cup = rackposition;
         }

         sector = StringUtil.preencheString(sector, 2, '0', 1);
         cup = StringUtil.preencheString(cup, 2, '0', 1);
         StringBuilder msg = new StringBuilder();
         msg.append(getMsgStart());
         msg.append("00,");
         msg.append("401,");
         msg.append("01,");
         msg.append("1,");
         msg.append(sector).append(",");
         msg.append(cup).append(",");
         msg.append("RO,");
         msg.append("SE,");
         msg.append(StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0',
          1));
         msg.append(StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboRequisicao(), '0',
          1));
         msg.append(StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0',
          1));
         msg.append(",");
         msg.append("                         ,");
         msg.append("                         ,");
         msg.append("                              ,");
         msg.append("            ,");
         msg.append("               ,");
         msg.append(Funcoes.formataData("ddMMyy", new Date())).append(",");
         msg.append(Funcoes.formataData("hhmm", new Date())).append(",");
         msg.append("     ,");
         msg.append("0000,");
         msg.append("      ,");
         msg.append("M,");
         msg.append("                                                            ,");
         msg.append(StringUtil.preencheString(Integer.toString(alternativos.length), 2, '0', 1)).append(",");
         for (int i = 0; i < alternativos.length; i++) {
            if (i > 0) {
               msg.append(",");
            }
            ExameMaterial temp = alternativos[i];
            msg.append(StringUtil.preencheString(temp.getNomeExame(), 4, ' ', 0)).append(",0");
         }

         msg.append("]");
         msg.append(getChecksumMod256(msg.toString()));
         msg.append(LINE);

         String[] exas = exames.split(" ", 0);
         int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exas[0], mco_codigo, rec_codigo);
         ultimaRequisicao = new Requisicao(fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo,
          exas, sector, cup, situacao);
         getPortaCOM().write(msg.toString());
         return "Enviando requisição de " + pac_nome;
      } catch (Exception e) {
         ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
         try {
            Conexao.anulaSQL();
         } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
         }
         return "Erro ao enviar exames: " + e.toString();
      } finally {
         Conexao.fecharStatement(st);
      }
   }

   private void addListaRecebimento(String message) {
      threadRecebimento.addListaRecebimento(message);
      restartThreadRecebimento();
   }

   private void restartThreadRecebimento() {
      if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive()
       && !threadRecebimento.isEncerrada()) {
         return;
      }
      if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
         ArrayList<String> lista = threadRecebimento.getListaRecebimento();
         threadRecebimento = new ThreadRecebimento();
         threadRecebimento.addListaRecebimentos(lista);
      }
      if (threadRecebimento != null) {
         threadRecebimento.start();
      }
   }

   class ThreadRecebimento extends Thread {

      private ArrayList<String> listaRecebimento = new ArrayList<String>();
      private boolean encerrada = false;

      public synchronized boolean isEncerrada() {
         return this.encerrada;
      }

      public synchronized ArrayList<String> getListaRecebimento() {
         return this.listaRecebimento;
      }

      public synchronized void addListaRecebimento(String message) {
         this.listaRecebimento.add(message);
      }

      public synchronized void addListaRecebimentos(ArrayList<String> messages) {
         this.listaRecebimento.addAll(messages);
      }

      @Override
      public void run() {
         try {
            while (true) {
               String message;
               synchronized (this) {
                  if (listaRecebimento.isEmpty()) {
                     encerrada = true;
                     break;
                  }
                  message = listaRecebimento.remove(0);
               }
               String resultado = parse(message);
               if (resultado != null) {
                  fireMensagemEnviada(resultado, 0, 10000);
               }
               sleep(450);
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   private String getChecksumMod256(String s) {
      int sum = 0;
      for (int i = 0; i < s.length(); i++) {
         sum += (byte) s.charAt(i);
      }
      String checksum = Integer.toHexString(256 - (sum % 256)).toUpperCase();
      checksum = StringUtil.preencheString(checksum, 2, '0', 1);
      return checksum.substring(checksum.length() - 2);
   }

   private String arrumaValor(String valor,
    String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo) {

      if (valor.endsWith(".")) {
         valor = valor + "0";
      }
      if (valor.startsWith(".")) {
         valor = "0" + valor;
      }
      int idxVirgula = valor.indexOf(".");
      String mask = "0";
      if (idxVirgula >= 0 && idxVirgula < 8) {
         mask = "0." + StringUtil.preencheString("", 8 - idxVirgula, '0', 1);
      }

      if (Funcoes.isNumeric(valor)) {
         Double d = Double.valueOf(valor);
         valor = Funcoes.formataDecimal(mask, d.doubleValue());
         valor = arrendondaValor(valor, fil_codigo, exa_codigo, mco_codigo, int_codigo);
         valor = valor.replaceAll("\\.", ",");
      }
      return valor;
   }

   class Requisicao {

      private String fil_codigo;
      private String req_codigo;
      private String rec_codigo;
      private String int_codigo;
      private String mco_codigo;
      private String[] exames;
      private String sector;
      private String cup;
      private int situacao;

      public Requisicao(String fil_codigo, String req_codigo, String rec_codigo, String mco_codigo, String int_codigo,
       String[] exames, String sector, String cup, int situacao) {
         this.fil_codigo = fil_codigo;
         this.req_codigo = req_codigo;
         this.rec_codigo = rec_codigo;
         this.mco_codigo = mco_codigo;
         this.int_codigo = int_codigo;
         this.exames = exames;
         this.sector = sector;
         this.cup = cup;
         this.situacao = situacao;
      }

      public String getFil_codigo() {
         return fil_codigo;
      }

      public String getReq_codigo() {
         return req_codigo;
      }

      public String getRec_codigo() {
         return rec_codigo;
      }

      public String getInt_codigo() {
         return int_codigo;
      }

      public String getMco_codigo() {
         return mco_codigo;
      }

      public String[] getExames() {
         return exames;
      }

      public String getSector() {
         return sector;
      }

      public String getCup() {
         return cup;
      }

      public int getSituacao() {
         return situacao;
      }
   }
}
