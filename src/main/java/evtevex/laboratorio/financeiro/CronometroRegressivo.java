/*
 * Runs a once-a-second count on a java.util.Timer thread that drives an invoice screen and its
 * dialog. Each tick moves a Calendar's seconds by one in the chosen direction. While the screen's
 * returned record has situation "X", the tick shows the seconds in the label, and it refreshes the
 * screen on a fixed cycle of ticks. It hides the dialog and screen when the count reads "00" and a
 * close interval is set, and stops early on situation "A". The task runs off the Swing event
 * thread.
 */
package evtevex.laboratorio.financeiro;

import evtevex.util.TAvisoLabel;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

class CronometroRegressivo {

    private Timer cronometro;
    /**
     * Holds the running time in its seconds field; the constructor zeroes the other fields.
     */
    private Calendar calendario=Calendar.getInstance();
    private TAvisoLabel campo=null;
    /**
     * Added to the seconds on every tick, so PROGRESSIVA counts up and REGRESSIVA counts down.
     */
    private final byte contagem;
    public static final byte PROGRESSIVA=1;
    public static final byte REGRESSIVA=-1;
    private TimerTask tarefa=null;
    /**
     * Formats only the seconds field, so the shown value is always between "00" and "59".
     */
    private SimpleDateFormat meuFormato = new SimpleDateFormat("ss");
    NotaFiscalSaida telaNotaSaida=null;
    JDialog dialogNotaSaida=null;
    private final int limite = 3;
    /**
     * Counts ticks towards limite; on the tick where it equals limite the screen is refreshed and
     * the count restarts, giving refreshes on ticks 4, 7, 10 and so on.
     */
    private int contador = 0;
    private boolean isExecutando = false;

    public CronometroRegressivo(int segundos, byte tipoContagem, TAvisoLabel campo, NotaFiscalSaida telaNota, JDialog dialog) {
        cronometro=new Timer();
        contagem=tipoContagem;
        this.campo=campo;
        telaNotaSaida=telaNota;
        dialogNotaSaida=dialog;
        // Lenient Calendar normalizes seconds above 59 into minutes, e.g. 75 becomes 1 min 15 s
        // and shows as "15".
        calendario.set(0,0,0,0,0, segundos);
    }

    public void executarCronometro() {
        tarefa = new TimerTask() {
            @Override
            public void run() {
                // The time advances before it is read, so with REGRESSIVA and 10 seconds the first
                // tick already shows "09".
                String aux = getTime();
                isExecutando = true;
                int intervalo = -1;
                boolean isTempoFinalizado = aux!=null?aux.equals("00"):false;
                if(telaNotaSaida!=null&&telaNotaSaida.getRetorno()!=null&&telaNotaSaida.getRetorno().getSituacao().equalsIgnoreCase("X")){
                    campo.setForeground(Color.red);
                    campo.setText("Aguardando confirmação [" + aux + " seg.]");
                }
                if(telaNotaSaida!=null&&contador==limite){
                    telaNotaSaida.atualizaTela();
                    contador = 0;
                }
                ++contador;
                // Without a returned record intervalo stays -1, so reaching "00" does not close
                // anything.
                if(telaNotaSaida!=null&&telaNotaSaida.getRetorno()!=null){
                    intervalo = telaNotaSaida.getIntervaloFecharTela();
                }
                if(isTempoFinalizado&&intervalo>0){
                    if(dialogNotaSaida!=null)
                        dialogNotaSaida.setVisible(false);
                    if(telaNotaSaida!=null)
                        telaNotaSaida.setVisible(false);
                    parar();
                    isExecutando = false;
                }
                // Situation "A" stops the count at once and refreshes the screen one last time.
                if(telaNotaSaida!=null&&telaNotaSaida.getRetorno()!=null&&telaNotaSaida.getRetorno().getSituacao().equalsIgnoreCase("A")){
                    parar();
                    telaNotaSaida.atualizaTela();
                    isExecutando = false;
                }
            }
        };
        // parar leaves the field null, and a cancelled java.util.Timer cannot schedule again, so a
        // restart needs a new Timer.
        if(cronometro==null)
            cronometro=new Timer();
        // First run is immediate (delay 0), then every 1000 ms at a fixed rate.
        cronometro.scheduleAtFixedRate(tarefa, 0, 1000);
    }

    private String getTime() {
        // Each call moves the calendar, so calling getTime outside a tick would skip a second.
        calendario.add(Calendar.SECOND, contagem);
        return meuFormato.format(calendario.getTime());
    }

    /**
     * Cancels the task, if any, and releases the timer's thread; executarCronometro creates a
     * new timer.
     */
    public void parar(){
        if(tarefa!=null)
            tarefa.cancel();
        if(cronometro!=null){
            cronometro.cancel();
            cronometro=null;
        }
    }

    /**
     * True from the first tick until a stop inside run; calling parar directly does not reset it.
     */
    public boolean isAtivo(){
        return isExecutando;
    }
}
