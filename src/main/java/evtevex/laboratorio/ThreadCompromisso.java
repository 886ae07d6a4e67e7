/*
 * Polls the database once a minute for the logged-in user's appointments that have not yet been
 * reminded, turning each new one into a reminder time. On each pass, run checks for new
 * appointments and notifies every registered listener. It then fires an alarm for each reminder
 * whose time has arrived and marks it reminded both in memory and in the database. The list of
 * appointment codes already seen and the listener list are static, so all instances share them.
 */
package evtevex.laboratorio;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.mensagens.IAvisaMensagens;
import evtevex.mensagens.VerificaMensagens;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * Descrição: Thread responsável por verificar compromissis ou outros avisos se existirem.
 * </p>
 *
 */
public class ThreadCompromisso extends Thread {

  private boolean parar = false;
  private ArrayList<HorarioLembrete> horarios = new ArrayList<HorarioLembrete>();
  private static ArrayList<Integer> compromissosAvisadas = new ArrayList<Integer>();
  private static ArrayList<IAvisaMensagens> listener = new ArrayList<IAvisaMensagens>();
  /**
   * When false, the first verificarCompromisso call skips the query and sets this to true, so the
   * database is first read on the next pass, a minute later.
   */
  private boolean mostrarAviso;

  public ThreadCompromisso(boolean mostrarAviso) {
    super("Timer compromissos");
    this.mostrarAviso = mostrarAviso;
    this.setPriority(MIN_PRIORITY);
  }

  public void parar() {
    parar = true;
  }

  @Override
  public void run() {
    while (!parar && !interrupted()) {
      verificarCompromisso();
      notificarMensagemRecebida();
      for (HorarioLembrete h : horarios) {
        // A reminder fires once when its time is now or earlier; the flag set here and the
        // database update keep it from firing again.
        if (h.getData().compareTo(new Date()) <= 0 && !h.isLembrado()) {
          VerificaMensagens.mostraAlarmeCompromisso(Laboratorio.getInstancia(), h.getTitulo());
          h.setLembrado(true);
          alterarLembrado(h.getcodigo());
        }
      }
      try {
        sleep(60000);
      } catch (InterruptedException ex) {
      }
    }
  }

  private void alterarLembrado(int codigo) {
    Statement st = Conexao.getStatement();
    StringBuilder buf = null;
    try {
      buf = new StringBuilder();
      buf.append("update usuariocompromisso set uco_lembrado = true ");
      buf.append("where uco_codigo = ").append(codigo);
      // arquivaSQL runs only after the update succeeds, and anulaSQL runs on any exception, with
      // failures of the latter ignored.
      Conexao.execute(Variaveis.filialPadrao, st, buf);
      Conexao.arquivaSQL();
    } catch (Exception ex) {
      try {
        Conexao.anulaSQL();
      } catch (Exception ex2) {
      }
    } finally {
      Conexao.fecharStatement(st);
    }
  }

  private void verificarCompromisso() {
    if (mostrarAviso) {
      Statement st = Conexao.getStatement();
      try {
        StringBuilder buf = new StringBuilder();
        buf.append("select uco_codigo,uco_titulo, uco_lembrado, uco_datahora, uco_tempolembrete ");
        buf.append("from usuariocompromisso ");
        buf.append("where uco_lembrado = 'f' ");
        buf.append("and usr_codigo = '").append(StringUtil.textoDB(Variaveis.login)).append("'");
        ResultSet rs = Conexao.executeQueryPerformance(st, buf.toString());
        int contagem = 0;
        int tempoLembrete = 0;
        while (rs.next()) {
          // Each appointment code is handled only once per process, because the seen list is
          // static and this class never clears it.
          if (!compromissosAvisadas.contains(rs.getInt("uco_codigo"))) {
            compromissosAvisadas.add(rs.getInt("uco_codigo"));
            contagem++;

            // realiza o calculo do horario do lembrete
            Calendar c = Calendar.getInstance();
            c.setTime(rs.getTimestamp("uco_datahora"));
            // subtrai o tempo de lembrete
            c.add(Calendar.MINUTE, (rs.getInt("uco_tempolembrete") * -1));
            // tempo de lembrete
            tempoLembrete = rs.getInt("uco_tempolembrete");
            if (tempoLembrete > 0) {
              // adiciona o alarme
              Laboratorio.getInstancia().getThreadCompromisso().adicionaHorarioLembrete(c.getTime(), rs
                      .getString("uco_titulo"), rs.getInt("uco_codigo"));
            }
          }
        }
        // tempoLembrete keeps the value of the last new row read, so the summary alert depends on
        // that row's lead time as well as on the count.
        if (contagem > 0 && tempoLembrete > 0) {
          VerificaMensagens.mostraAlarmeCompromisso(Laboratorio.getInstancia(), "Você tem " + contagem
                  + " novos compromissos.");
          notificarMensagemRecebida();
        }

      } catch (SQLException ex) {
        ex.printStackTrace();
      } finally {
        Conexao.fecharStatement(st);
      }
    } else {
      // primeira execução, liga próxima
      mostrarAviso = true;
    }
  }

  /**
   * Adiciona o horário para lembrar o compromisso.
   */
  public synchronized void adicionaHorarioLembrete(Date data, String titulo, int codigo) {
    horarios.add(new HorarioLembrete(data, titulo, codigo));
  }

  /**
   * Limpa todos os horarios de lembretes.
   */
  public synchronized void limparHorarioLembrete() {
    horarios.clear();
  }

  /**
   * Adiciona o listener de mensagens/avisos
   */
  public void addAvisaMensagem(IAvisaMensagens aviso) {
    // Duplicates are ignored; the static list is shared across instances.
    if (!listener.contains(aviso)) {
      listener.add(aviso);
    }
  }

  /**
   * Remove o listener de mensagens/avisos
   */
  public void removeAvisaMensagem(IAvisaMensagens aviso) {
    listener.remove(aviso);
  }

  public void removeAllAvisaMensagem() {
    listener.clear();
  }

  /**
   * Notifica ao recebimento de uma nova mensagem.
   */
  public void notificarMensagemRecebida() {
    for (IAvisaMensagens aviso : listener) {
      aviso.novaMensagemRecebida();
    }
  }
}
