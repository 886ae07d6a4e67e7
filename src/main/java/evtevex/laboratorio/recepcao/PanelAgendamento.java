/*
 * Builds a Swing panel showing one service room's time slots for one date and places that day's
 * appointments in them. Each constructor first sets the weekday schedule (interval, day hours,
 * lunch, holiday) with validaDiaSemana, then buscaAgendamentos loads, sorts and wraps the
 * appointments, and montaPainel rebuilds the child Horario components from the fields set earlier.
 * A background ThreadAtualizaSituacoes repeats that reload every 60 seconds while threadAtiva and
 * atualizacaoAutomatica are true. The selected appointment and the selected slot are static fields
 * of RepresentacaoAgendamento and Horario, shared by every panel, and each rebuild restores them.
 * montaPainel must run after validaDiaSemana, because the slot grid reads the day hours that
 * validaDiaSemana sets.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.bean.cadastro.FeriadoBean;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.service.cadastro.FeriadoService;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Painel com os horários e agendamentos de uma sala de atendimento num dia.
 */
@SuppressWarnings("deprecation")
class PanelAgendamento extends JPanel {

    /**
     * Wrapped appointments for the current room and date, kept in time order by buscaAgendamentos;
     * montaPainel reads this list to fill the slots.
     */
    private ArrayList<RepresentacaoAgendamento> agendamentos = new ArrayList<RepresentacaoAgendamento>();
    /**
     * Slot length in minutes; the default 15 holds only until validaDiaSemana writes the room's
     * value for the weekday.
     */
    private int intervalo = 15;
    /**
     * Capacity given to each regular slot; stays 1 when no room is given.
     */
    private int quantidadeColetadores = 1;
    /**
     * Start and end of the schedulable day; null until validaDiaSemana runs for a day that allows
     * booking.
     */
    private Time horaInicial = null;
    private Time horaFinal = null;
    /**
     * Lunch bounds; when either one is null, montaPainel builds no lunch block and does not skip
     * any slots.
     */
    private Time horaInicialAlmoco = null;
    private Time horaFinalAlmoco = null;
    /**
     * When true, montaPainel shows only the holiday view and lists the appointments that have no
     * slot, instead of building the slot grid.
     */
    private boolean naoPermiteAgendamento = false;
    /**
     * Passed to every RepresentacaoAgendamento created in buscaAgendamentos.
     */
    private boolean permiteSelecionar = true;
    /**
     * When true, each generated slot gets a 1-based sequence number.
     */
    private boolean apresentarContador = false;
    /**
     * Holiday found for the date; it is reset to null when the weekday itself does not allow
     * booking.
     */
    protected FeriadoBean feriado = null;
    private SalaAtendimentoBean salaAtendimento = null;
    private Date data = null;
    /**
     * Referência Agendamento
     */
    public Agendamento tela = null;
    private ThreadAtualizaSituacoes threadSituacao = null;
    /**
     * Thread ativa PanelAgendamento
     */
    protected boolean threadAtiva = true;
    /**
     * Atualização Automática
     */
    protected boolean atualizacaoAutomatica = true;

    /**
     * Runs in this order: collector count, weekday configuration, then loading. A null date leaves
     * the panel empty, because buscaAgendamentos returns at once. Integer.parseInt throws
     * NumberFormatException for a non-numeric branch code; atualizaAgendamentos checks the code
     * first, but this constructor does not.
     */
    public PanelAgendamento(SalaAtendimentoBean salaAtendimento, Date data, boolean permiteSelecionar) {
        super();
        this.setName("PanelAgendamento");
        this.setDoubleBuffered(false);
        this.salaAtendimento = salaAtendimento;
        this.data = data;
        this.permiteSelecionar = permiteSelecionar;
        if (salaAtendimento != null) {
            this.quantidadeColetadores = salaAtendimento.getQtdeColetadores();
        }
        if (salaAtendimento != null && data != null) {
            this.validaDiaSemana(salaAtendimento, data);
        }
        if (salaAtendimento != null) {
            buscaAgendamentos(salaAtendimento, Integer.parseInt(Variaveis.filialPadrao), data);
        }
        // The thread starts last and sleeps first, so its first automatic reload comes about 60
        // seconds after construction.
        threadSituacao = new ThreadAtualizaSituacoes(this);
        threadSituacao.start();
    }

    /**
     * Same sequence as the other constructor, and it also stores the screen reference in tela.
     */
    public PanelAgendamento(Agendamento tela, SalaAtendimentoBean salaAtendimento, Date data, boolean permiteSelecionar) {
        super();
        this.setName("PanelAgendamento");
        this.setDoubleBuffered(false);
        this.salaAtendimento = salaAtendimento;
        this.data = data;
        this.tela = tela;
        this.permiteSelecionar = permiteSelecionar;
        if (salaAtendimento != null) {
            this.quantidadeColetadores = salaAtendimento.getQtdeColetadores();
        }
        if (salaAtendimento != null && data != null) {
            this.validaDiaSemana(salaAtendimento, data);
        }
        if (salaAtendimento != null) {
            buscaAgendamentos(salaAtendimento, Integer.parseInt(Variaveis.filialPadrao), data);
        }
        threadSituacao = new ThreadAtualizaSituacoes(this);
        threadSituacao.start();
    }

    /**
     * Returns the first direct child slot whose start hour and minute match the given time,
     * ignoring seconds. It returns null when nothing matches. Slots nested in the problem panel of
     * a blocked day are not searched.
     */
    public Horario getHorario(Time hora) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(hora);
        Component[] comps = this.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof Horario) {
                Horario aux = (Horario) comps[i];
                if (aux.horaInicial.intValue() == cal.get(Calendar.HOUR_OF_DAY) &&
                    aux.minutoInicial.intValue() == cal.get(Calendar.MINUTE))
                    return aux;
            }
        }
        return null;
    }

    /**
     * Compares hours only. The first slot starting in the current hour returns its bounds moved
     * down by its own height. Otherwise the slot with the nearest hour wins; because of <=, ties
     * go to the later component. Example: at 14:20 with slots only at 12:xx and 16:xx, both differ
     * by 2, so the 16:xx slot is returned, unshifted.
     */
    public Rectangle getRetanguloHorarioAtual() {
        Calendar atual = Calendar.getInstance();
        atual.setTime(new Date());
        int indiceMaisProxima = -1;
        int diferenca = Integer.MAX_VALUE;
        Component[] comps = this.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof Horario) {
                Horario aux = (Horario) comps[i];
                if (aux.horaInicial.intValue() == atual.get(Calendar.HOUR_OF_DAY)) {
                    Rectangle rec = aux.getBounds();
                    rec.y = rec.y + aux.getHeight();
                    return rec;
                } else if (Math.abs(aux.horaInicial.intValue() - atual.get(Calendar.HOUR_OF_DAY)) <= diferenca) {
                    diferenca = Math.abs(aux.horaInicial.intValue() - atual.get(Calendar.HOUR_OF_DAY));
                    indiceMaisProxima = i;
                }
            }
        }
        if (indiceMaisProxima > -1) {
            Horario aux = (Horario) comps[indiceMaisProxima];
            return aux.getBounds();
        }
        // No slot components, for example before montaPainel or on a blocked day whose only direct
        // child is not a Horario.
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * Seta os agendamentos para o painel.
     */
    public void setAgendamentos(ArrayList<RepresentacaoAgendamento> agendamentos) {
        // Keeps the caller's list object itself, so a later buscaAgendamentos clears and refills
        // that same list.
        this.agendamentos = agendamentos;
    }

    public ArrayList<RepresentacaoAgendamento> getAgendamentos() {
        return this.agendamentos;
    }

    public void setHoraInicial(Time horaInicial) {
        this.horaInicial = horaInicial;
    }

    public void setHoraFinal(Time horaFinal) {
        this.horaFinal = horaFinal;
    }

    public void setIntervalo(int intervalo) {
        this.intervalo = intervalo;
    }

    public void setFeriado(FeriadoBean feriado) {
        this.feriado = feriado;
    }

    /**
     * Coloca a quantidade de coletadores disponível.
     */
    public void setQuantidadeColetadores(int qtde) {
        this.quantidadeColetadores = qtde;
    }

    public void setHoraInicialAlmoco(Time horaInicialAlmoco) {
        this.horaInicialAlmoco = horaInicialAlmoco;
    }

    public void setHoraFinalAlmoco(Time horaFinalAlmoco) {
        this.horaFinalAlmoco = horaFinalAlmoco;
    }

    public void setApresentarContador(boolean b) {
        this.apresentarContador = b;
    }

    public Time getHoraInicial() {
        return this.horaInicial;
    }

    public Time getHoraFinal() {
        return this.horaFinal;
    }

    public int getIntervalo() {
        return this.intervalo;
    }

    public int getQuantidadeColetadores() {
        return this.quantidadeColetadores;
    }

    public void setNaoPermiteAgendamento(boolean b) {
        this.naoPermiteAgendamento = b;
    }

    public Time getHoraInicialAlmoco() {
        return this.horaInicialAlmoco;
    }

    public Time getHoraFinalAlmoco() {
        return this.horaFinalAlmoco;
    }

    /**
     * Carrega os agendamentos do dia e coloca no painel.
     */
    public void buscaAgendamentos(final SalaAtendimentoBean salaAtendimento, int filial, final Date data) {
        // With a null room or date, the stored room, date and appointments are left as they were.
        if (salaAtendimento == null || data == null)
            return;
        // Auto refresh is switched off for the length of this load, so the polling thread skips a
        // reload while it runs. It is switched back on at the end only if it was on at the start,
        // so an earlier setPodeAtualizarAgenda(false) still holds afterwards.
        boolean desativarAtualizacao = atualizacaoAutomatica;
        if (atualizacaoAutomatica)
            atualizacaoAutomatica = false;
        this.salaAtendimento = salaAtendimento;
        this.data = data;
        // Cleared in place rather than replaced, so any holder of the list returned by
        // getAgendamentos sees the new content.
        this.agendamentos.clear();
        try {
            // The service result is copied into a new list, so the sort below does not reorder the
            // service's own collection.
            ArrayList<AgendamentoBean> agendamentosLocalizados = new ArrayList<AgendamentoBean>(
                    new AgendamentoService().buscaAgendamentosPorData(String.valueOf(filial),
                            (SalaAtendimentoVO) salaAtendimento.toVO(), data));
            // Sorts by scheduled date-time and then by code, so appointments at the same minute
            // always keep the same order. A null element compares as equal to anything.
            Collections.sort(agendamentosLocalizados, new Comparator<AgendamentoBean>() {

                @Override
                public int compare(AgendamentoBean o1, AgendamentoBean o2) {
                    if (o1 == null || o2 == null)
                        return 0;
                    int comparacao = o1.getDataHoraAgendamento().compareTo(o2.getDataHoraAgendamento());
                    return comparacao != 0 ? comparacao : o1.getCodigo().compareTo(o2.getCodigo());
                }
            });
            for (int i = 0; i < agendamentosLocalizados.size(); i++) {
                AgendamentoBean agendamento = agendamentosLocalizados.get(i);
                // Read for each item from the static selection shared by all panels.
                AgendamentoBean agendamentoSelecionado = RepresentacaoAgendamento.agendamentoSelecionado != null
                        ? RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento()
                        : null;
                // An appointment counts as selected when its code has the same int value as the
                // code of the stored selection.
                RepresentacaoAgendamento rep = new RepresentacaoAgendamento(agendamento,
                        agendamentoSelecionado != null
                                ? (agendamento.getCodigo().intValue() == agendamentoSelecionado.getCodigo().intValue())
                                : false,
                        permiteSelecionar);
                agendamentos.add(rep);
            }
            getVisibleRect();
            // Painting is held off while montaPainel removes and re-adds every child, and the
            // thread below turns it back on.
            this.setIgnoreRepaint(true);
            montaPainel();
            // Runs after montaPainel returns: it re-enables painting, validates and repaints the
            // panel, then asks the Agendamento singleton to select the stored appointment again.
            Thread thread = new Thread("Thread_painel_agendamento") {

                @SuppressWarnings("static-method")
                @Override
                public void run() {
                    PanelAgendamento.this.setIgnoreRepaint(false);
                    PanelAgendamento.this.validate();
                    PanelAgendamento.this.repaint();
                    Agendamento.getInstancia()
                            .selecionarAgendamento(RepresentacaoAgendamento.agendamentoSelecionado);
                }
            };
            thread.start();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível atualizar agendamentos.\n" + e.getMessage(),
                    e.getStackTrace());
        }
        if (desativarAtualizacao)
            atualizacaoAutomatica = true;
    }

    /**
     * Método de ajusta o painel.
     */
    public void montaPainel() {
        // Every call rebuilds the panel from scratch.
        this.removeAll();
        // On a blocked day, a single Horario built with the holiday fills the centre. Below it,
        // only the appointments that match no slot are listed.
        if (this.naoPermiteAgendamento) {
            this.setLayout(new BorderLayout());
            this.add(new Horario(this, feriado), BorderLayout.CENTER);
            ArrayList<Horario> horarios = new ArrayList<Horario>();
            // Starts from an empty list, so every appointment without a slot gets a new
            // off-schedule slot, and appointments at the same minute share one slot.
            verificarHorariosComProblema(horarios);
            if (horarios.size() > 0) {
                JPanel panelProblema = new JPanel(new GridBagLayout());
                this.add(panelProblema, BorderLayout.SOUTH);

                GridBagConstraints c = new GridBagConstraints();
                c.anchor = GridBagConstraints.WEST;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridheight = 1;
                c.gridwidth = 1;
                c.gridx = 0;
                c.gridy = 0;
                c.weightx = 1.0;
                c.weighty = 0;
                c.insets = new Insets(3, 15, 3, 3);

                for (int i = 0; i < horarios.size(); i++) {
                    Horario aux = horarios.get(i);
                    // A previously selected slot is selected again only if it belonged to this
                    // panel.
                    if (aux.equals(Horario.horarioSelecionado) &&
                            Horario.horarioSelecionado.getPanelAgendamento() == this)
                        aux.selecionar();
                    panelProblema.add(aux, c);
                    c.gridy++;
                }
            }
        } else {
            // Walks from horaInicial to horaFinal in steps of intervalo. At each check,
            // calendarFimHorario equals the slot start plus intervalo. The loop moves forward only
            // by intervalo, so it needs a positive interval to end.
            Calendar calendarInicioDia = Calendar.getInstance();
            calendarInicioDia.setTime(horaInicial);
            Calendar calendarFimDia = Calendar.getInstance();
            calendarFimDia.setTime(horaFinal);
            ArrayList<Horario> horarios = new ArrayList<Horario>();

            int contador = 0;
            Calendar calendarInicioHorario = Calendar.getInstance();
            calendarInicioHorario.setTime(horaInicial);
            Calendar calendarFimHorario = Calendar.getInstance();
            calendarFimHorario.setTime(horaInicial);
            boolean almocoEncontrado = false;
            while (calendarInicioHorario.getTime().compareTo(horaFinal) < 0) {
                int intervaloAux = -1;
                calendarFimHorario.add(Calendar.MINUTE, intervalo);
                boolean inicio = false;
                // Example: day 08:00-12:00, interval 15, lunch 10:00-10:30. The slot from 09:45 to
                // 10:00 is neither inicio nor fim, because the end test uses a strict >. At 10:00
                // both inicio and fim are true, no slot is created, and the start jumps to 10:30.
                if (horaInicialAlmoco != null && horaFinalAlmoco != null &&
                        calendarInicioHorario.getTime().compareTo(horaInicialAlmoco) >= 0 &&
                        calendarInicioHorario.getTime().compareTo(horaFinalAlmoco) < 0) {
                    inicio = true;
                }
                boolean fim = false;
                if (horaInicialAlmoco != null && horaFinalAlmoco != null &&
                        calendarFimHorario.getTime().compareTo(horaInicialAlmoco) > 0 &&
                        calendarFimHorario.getTime().compareTo(horaFinalAlmoco) <= 0) {
                    fim = true;
                }
                if (inicio || fim)
                    almocoEncontrado = true;
                // A slot that starts before lunch but ends inside it is shortened, with its length
                // taken from Funcoes.diferencaEmMinutos between the slot start and lunch start.
                if (fim && !inicio)
                    intervaloAux = Funcoes.diferencaEmMinutos(calendarInicioHorario.getTime(), horaInicialAlmoco);
                // The last slot is also shortened when less than one interval remains before
                // horaFinal.
                if (Funcoes.diferencaEmMinutos(calendarInicioHorario.getTime(), horaFinal) < intervalo)
                    intervaloAux = Funcoes.diferencaEmMinutos(calendarInicioHorario.getTime(), horaFinal);
                // Lunch slots are skipped unless they were given a shortened length above.
                if (!almocoEncontrado || intervaloAux > -1) {
                    Horario horario = new Horario(this, false, false, calendarInicioHorario.get(Calendar.HOUR_OF_DAY),
                            calendarInicioHorario.get(Calendar.MINUTE),
                            intervaloAux > -1 ? intervaloAux : intervalo, quantidadeColetadores,
                            apresentarContador ? Integer.valueOf(contador + 1) : null, -1, -1);
                    horarios.add(horario);
                }
                if (!almocoEncontrado) {
                    calendarInicioHorario.add(Calendar.MINUTE, intervalo);
                } else {
                    // After lunch is found, both calendars move to lunch end, so the next slot
                    // starts exactly when lunch ends.
                    Calendar aux = Calendar.getInstance();
                    aux.setTime(horaFinalAlmoco);
                    calendarInicioHorario.set(Calendar.HOUR_OF_DAY, aux.get(Calendar.HOUR_OF_DAY));
                    calendarInicioHorario.set(Calendar.MINUTE, aux.get(Calendar.MINUTE));
                    calendarFimHorario.set(Calendar.HOUR_OF_DAY, aux.get(Calendar.HOUR_OF_DAY));
                    calendarFimHorario.set(Calendar.MINUTE, aux.get(Calendar.MINUTE));
                    almocoEncontrado = false;
                }
                // This also counts the skipped lunch iteration, so the numbers shown leave a gap.
                // In the example, the slots from 08:00 to 09:45 are numbered 1 to 8, and the 10:30
                // slot is numbered 10.
                contador++;
            }

            // Adds one blocked slot with no capacity that covers lunch up to one minute before
            // lunch ends, for example 10:00 to 10:29.
            if (horaInicialAlmoco != null && horaFinalAlmoco != null) {
                Calendar auxIni = Calendar.getInstance();
                auxIni.setTime(horaInicialAlmoco);
                Calendar auxFim = Calendar.getInstance();
                auxFim.setTime(Funcoes.somaMinutos(horaFinalAlmoco, -1));

                Horario horario = new Horario(this, false, false, auxIni.get(Calendar.HOUR_OF_DAY),
                        auxIni.get(Calendar.MINUTE), intervalo, 0, null, auxFim.get(Calendar.HOUR_OF_DAY),
                        auxFim.get(Calendar.MINUTE));
                horario.setBloqueado(true, true);
                horarios.add(horario);
            }

            // Agendamentos em horário aberto
            for (int j = 0; j < agendamentos.size(); j++) {
                RepresentacaoAgendamento rep = agendamentos.get(j);
                // Open-hour appointments are attached here, before the problem check. They join
                // the slot with the same hour and minute, or they get a new slot.
                if (rep.getAgendamento().getHorarioAberto() != null && rep.getAgendamento().getHorarioAberto()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Time(rep.getAgendamento().getDataHoraAgendamento().getTime()));

                    Horario horario = null;
                    for (int i = 0; i < horarios.size(); i++) {
                        Horario aux = horarios.get(i);
                        if (aux.horaInicial.intValue() == cal.get(Calendar.HOUR_OF_DAY) &&
                                aux.minutoInicial.intValue() == cal.get(Calendar.MINUTE)) {
                            horario = aux;
                            break;
                        }
                    }
                    if (horario == null) {
                        horario = new Horario(this, true, false, cal.get(Calendar.HOUR_OF_DAY),
                                cal.get(Calendar.MINUTE), intervalo, quantidadeColetadores, null, -1, -1);
                        // The new slot is added to the list, so a later open-hour appointment at
                        // the same minute joins it.
                        horarios.add(horario);
                    }
                    if (rep.equals(RepresentacaoAgendamento.agendamentoSelecionado))
                        rep.selecionar();
                    horario.addAgendamento(rep);
                }
            }

            // fazer verificações de horários com problema
            verificarHorariosComProblema(horarios);

            // Extra slots were appended at the end; sorting by Horario's own ordering puts them in
            // place before rows are assigned through gridy.
            Collections.sort(horarios);

            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridheight = 1;
            c.gridwidth = 1;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 0;

            this.setLayout(new GridBagLayout());
            for (int i = 0; i < horarios.size(); i++) {
                Horario aux = horarios.get(i);
                // Slots flagged as differentiated are indented further to the left.
                if (aux.isHorarioDiferenciado)
                    c.insets = new Insets(3, 15, 3, 3);
                else
                    c.insets = new Insets(3, 3, 3, 3);

                // Scans every appointment for each slot and attaches those whose hour and minute
                // equal the slot start.
                for (int j = 0; j < agendamentos.size(); j++) {
                    RepresentacaoAgendamento rep = agendamentos.get(j);

                    // Agendamentos em horário aberto já foram distribuídos acima
                    if (rep.getAgendamento().getHorarioAberto() != null && rep.getAgendamento().getHorarioAberto())
                        continue;

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(rep.getAgendamento().getDataHoraAgendamento());
                    int hora = cal.get(Calendar.HOUR_OF_DAY);
                    int minuto = cal.get(Calendar.MINUTE);
                    if (hora == aux.horaInicial.intValue() && minuto == aux.minutoInicial.intValue()) {
                        // A blocked appointment marks the slot blocked and ends the scan for that
                        // slot, so later appointments at the same minute in the sorted order are
                        // not attached here.
                        if (rep.getAgendamento().getBloqueado() != null && rep.getAgendamento().getBloqueado()) {
                            aux.setBloqueado(true, false);
                            aux.addAgendamento(rep);
                            break;
                        } else
                            aux.addAgendamento(rep);
                    }
                }
                // Restores the selection only when the selected slot belonged to this panel.
                if (aux.equals(Horario.horarioSelecionado) && Horario.horarioSelecionado.getPanelAgendamento() == this)
                    aux.selecionar();
                this.add(aux, c);
                c.gridy++;
            }
            // A filler Horario with weighty 1 takes up the spare height, which keeps the slot rows
            // at the top.
            c.gridy++;
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 1.0;
            c.insets = new Insets(3, 3, 3, 3);
            this.add(new Horario(this, feriado), c);
        }
    }

    /**
     * Looks only at appointments for which getHorario returns null. It creates an extra slot for
     * each time not already in the list, and restores the selection on the appointments it
     * attaches.
     */
    private void verificarHorariosComProblema(ArrayList<Horario> horarios) {
        for (int j = 0; j < agendamentos.size(); j++) {
            RepresentacaoAgendamento rep = agendamentos.get(j);
            if (rep.getHorario() == null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Time(rep.getAgendamento().getDataHoraAgendamento().getTime()));

                boolean encontrado = false;
                Horario horario = null;
                for (int i = 0; i < horarios.size(); i++) {
                    Horario aux = horarios.get(i);
                    if (aux.horaInicial.intValue() == cal.get(Calendar.HOUR_OF_DAY) &&
                            aux.minutoInicial.intValue() == cal.get(Calendar.MINUTE)) {
                        horario = aux;
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado) {
                    horario = new Horario(this, true, true, cal.get(Calendar.HOUR_OF_DAY),
                            cal.get(Calendar.MINUTE), intervalo, quantidadeColetadores, null, -1, -1);
                    horarios.add(horario);

                    if (rep.equals(RepresentacaoAgendamento.agendamentoSelecionado))
                        rep.selecionar();
                    horario.addAgendamento(rep);
                }
            }
        }
    }

    /**
     * Configura intervalo, horários e almoço conforme o dia da semana e os
     * feriados da filial.
     */
    public void validaDiaSemana(SalaAtendimentoBean sala, Date data) {
        // With a null room or date, nothing changes.
        if (sala == null || data == null)
            return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        int diaSemana = calendar.get(Calendar.DAY_OF_WEEK);
        // Starts from the room defaults, which apply when the room does not use weekday-specific
        // schedules.
        int intervalo = sala.getIntervaloPadrao();
        Date horaInicial = sala.getHoraInicialPadrao();
        Date horaFinal = sala.getHoraFinalPadrao();
        Date almocoInicial = sala.getHoraInicialAlmocoPadrao();
        Date almocoFinal = sala.getHoraFinalAlmocoPadrao();

        boolean podeAgendar = true;
        if (sala.getUtilizarHorariosDiferenciados()) {
            switch (diaSemana) {
                case Calendar.SUNDAY:
                    podeAgendar = sala.getAgendarDomingo();
                    if (podeAgendar) {
                        intervalo = sala.getIntervaloDomingo();
                        horaInicial = sala.getHoraInicialDomingo();
                        horaFinal = sala.getHoraFinalDomingo();
                        almocoInicial = sala.getHoraInicialAlmocoDomingo();
                        almocoFinal = sala.getHoraFinalAlmocoDomingo();
                    }
                    break;
                case Calendar.MONDAY:
                    podeAgendar = sala.getAgendarSegunda();
                    if (podeAgendar) {
                        intervalo = sala.getIntervaloSegunda();
                        horaInicial = sala.getHoraInicialSegunda();
                        horaFinal = sala.getHoraFinalSegunda();
                        almocoInicial = sala.getHoraInicialAlmocoSegunda();
                        almocoFinal = sala.getHoraFinalAlmocoSegunda();
                    }
                    break;
                case Calendar.TUESDAY:
                    podeAgendar = sala.getAgendarTerca();
                    if (podeAgendar) {
                        intervalo = sala.getIntervaloTerca();
                        horaInicial = sala.getHoraInicialTerca();
                        horaFinal = sala.getHoraFinalTerca();
                        almocoInicial = sala.getHoraInicialAlmocoTerca();
                        almocoFinal = sala.getHoraFinalAlmocoTerca();
                    }
                    break;
                case Calendar.WEDNESDAY:
                    podeAgendar = sala.getAgendarQuarta();
                    if (podeAgendar) {
                        intervalo = sala.getIntervaloQuarta();
                        horaInicial = sala.getHoraInicialQuarta();
                        horaFinal = sala.getHoraFinalQuarta();
                        almocoInicial = sala.getHoraInicialAlmocoQuarta();
                        almocoFinal = sala.getHoraFinalAlmocoQuarta();
                    }
                    break;
                case Calendar.THURSDAY:
                    podeAgendar = sala.getAgendarQuinta();
                    if (podeAgendar) {
                        intervalo = sala.getIntervaloQuinta();
                        horaInicial = sala.getHoraInicialQuinta();
                        horaFinal = sala.getHoraFinalQuinta();
                        almocoInicial = sala.getHoraInicialAlmocoQuinta();
                        almocoFinal = sala.getHoraFinalAlmocoQuinta();
                    }
                    break;
                case Calendar.FRIDAY:
                    podeAgendar = sala.getAgendarSexta();
                    if (podeAgendar) {
                        intervalo = sala.getIntervaloSexta();
                        horaInicial = sala.getHoraInicialSexta();
                        horaFinal = sala.getHoraFinalSexta();
                        almocoInicial = sala.getHoraInicialAlmocoSexta();
                        almocoFinal = sala.getHoraFinalAlmocoSexta();
                    }
                    break;
                // Saturday is the only DAY_OF_WEEK value not handled by a case above.
                default:
                    podeAgendar = sala.getAgendarSabado();
                    if (podeAgendar) {
                        intervalo = sala.getIntervaloSabado();
                        horaInicial = sala.getHoraInicialSabado();
                        horaFinal = sala.getHoraFinalSabado();
                        almocoInicial = sala.getHoraInicialAlmocoSabado();
                        almocoFinal = sala.getHoraFinalAlmocoSabado();
                    }
                    break;
            }
        }
        // Both flags are set before the holiday lookup, and a holiday may then override the block
        // flag.
        setApresentarContador(sala.getApresentarContador());
        setNaoPermiteAgendamento(!podeAgendar);
        if (podeAgendar) {
            try {
                // The holiday lookup runs only on a schedulable weekday, with the connection
                // session switched on around the service call.
                Conexao.setSessaoConexao(true);
                FeriadoBean feriado = (FeriadoBean) new FeriadoService().getFeriado(Variaveis.filialPadrao, data);
                Conexao.setSessaoConexao(false);
                setFeriado(feriado);
                if (feriado != null) {
                    // A holiday blocks booking unless it explicitly allows it; a null permission
                    // counts as not allowed.
                    podeAgendar = feriado.getPermitirAgendamento() == null ? false
                            : feriado.getPermitirAgendamento().booleanValue();
                    setNaoPermiteAgendamento(!podeAgendar);
                }
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível verificar feriados.\n" + e.getMessage(),
                        e.getStackTrace());
            }
        } else {
            // Clears the holiday kept from an earlier date.
            setFeriado(null);
        }
        // Times are copied only for a schedulable day, so that day needs non-null start and end
        // times. Otherwise the previous hours stay, and montaPainel does not read them in blocked
        // mode.
        if (podeAgendar) {
            setIntervalo(intervalo);
            setHoraInicial(new Time(horaInicial.getTime()));
            setHoraFinal(new Time(horaFinal.getTime()));
            setHoraInicialAlmoco(almocoInicial == null ? null : new Time(almocoInicial.getTime()));
            setHoraFinalAlmoco(almocoFinal == null ? null : new Time(almocoFinal.getTime()));
        }
    }

    /**
     * Reloads the stored room and date, but only when the default branch code is a valid integer;
     * the polling thread calls this.
     */
    public void atualizaAgendamentos() {
        if (StringUtil.validaInteiro(Variaveis.filialPadrao))
            buscaAgendamentos(salaAtendimento, Integer.parseInt(Variaveis.filialPadrao), data);
    }

    public SalaAtendimentoBean getSalaAtendimento() {
        return salaAtendimento;
    }

    public Date getData() {
        return data;
    }

    /*
     * Thread que atualiza a situação dos agendamentos numa determinada sala e
     * num determinado dia.
     */
    class ThreadAtualizaSituacoes extends Thread {

        /**
         * The panel whose appointments are reloaded; the constructors pass the enclosing panel.
         */
        private PanelAgendamento panelAgendamento = null;

        public ThreadAtualizaSituacoes(PanelAgendamento panelAgendamento) {
            super();
            this.panelAgendamento = panelAgendamento;
            this.setPriority(Thread.NORM_PRIORITY);
        }

        @Override
        public void run() {
            // The flag is checked only between sleeps, and each reload runs on this background
            // thread, not the caller's thread.
            while (panelAgendamento.threadAtiva) {
                try {
                    // An interrupt only cuts the sleep short, and the loop goes on.
                    sleep(60000);
                } catch (InterruptedException e) {
                }
                if (panelAgendamento.atualizacaoAutomatica)
                    panelAgendamento.atualizaAgendamentos();
            }
            interrupt();
        }
    }

    /**
     * Clearing both flags means the thread does no further reload and ends after its current
     * sleep, at most 60 seconds later.
     */
    public void pararThread() {
        threadAtiva = false;
        atualizacaoAutomatica = false;
    }

    /**
     * Pode atualizar agenda
     *
     * @param podeAtualizar
     */
    public void setPodeAtualizarAgenda(boolean podeAtualizar) {
        // buscaAgendamentos also switches this flag off and back on while it loads.
        atualizacaoAutomatica = podeAtualizar;
    }

    public FeriadoBean getFeriado() {
        return feriado;
    }

    public void desselecionarTodosAgendamentos() {
        // Clears the selection marks on this panel's appointments only; the static selection
        // fields are left untouched.
        if (agendamentos == null || agendamentos.isEmpty())
            return;
        for (RepresentacaoAgendamento aux : agendamentos)
            aux.desselecionar();
    }
}
