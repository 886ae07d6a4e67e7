/*
 * Holds one row of the salaatendimento table as a mutable bean. Annotations give each field its
 * column name and mark the composite key, the foreign key, not-null columns and timestamp columns.
 * For the general settings and for each weekday, the fields hold an on/off flag, an interval,
 * start and end times, and lunch-break start and end times. Every setter stores its value and then
 * reports the property name to the inherited addCampoAlterado, so changes build up across calls.
 * toVO produces a reduced value object, and equals identifies rooms by the branch code plus the
 * room code.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

@DataBaseTable("salaatendimento")
public class SalaAtendimentoBean extends AbstractThreadBean{

	/**
	 * First half of the composite primary key, together with codigo. It is also marked as a
	 * foreign key and not null. equals reads only its getCodigo(), so two FilialVO objects with
	 * the same code count as the same branch.
	 */
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	/**
	 * Free text that toString also returns, so a bean with no description prints as null.
	 */
	@DataBaseField("sal_descricao")
	private String descricao;
	
	/**
	 * Second half of the composite key. It is unique only together with filial, so equals always
	 * compares both.
	 */
	@DataBaseField("sal_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	/**
	 * No default and no not-null marker, so this stays null until setQtdeColetadores is called.
	 */
	@DataBaseField("sal_qtdecoletadores")
	private Integer qtdeColetadores;
	
	/**
	 * General interval used alongside horaInicialPadrao and horaFinalPadrao. The day-specific
	 * intervals further down are separate columns and are never derived from this value.
	 */
	@DataBaseField("sal_intervalopadrao")
	private Integer intervaloPadrao;
	
	/**
	 * Each weekday repeats the same four columns: a scheduling flag, an interval, a start time and
	 * an end time. The constructor forces only the flags to false, so the other three start as
	 * null.
	 */
	@DataBaseField("sal_agendardomingo")
	private Boolean agendarDomingo;
	
	@DataBaseField("sal_intervalodomingo")
	private Integer intervaloDomingo;
	
	
	@DataBaseField("sal_horainicialdomingo")
	@FieldTimeStamp
	private Date horaInicialDomingo;
	
	@DataBaseField("sal_horafinaldomingo")
	@FieldTimeStamp
	private Date horaFinalDomingo;
	
	@DataBaseField("sal_agendarsegunda")
	private Boolean agendarSegunda;
	
	@DataBaseField("sal_intervalosegunda")
	private Integer intervaloSegunda;
	
	@DataBaseField("sal_horainicialsegunda")
	@FieldTimeStamp
	private Date horaInicialSegunda;
	
	@DataBaseField("sal_horafinalsegunda")
	@FieldTimeStamp
	private Date horaFinalSegunda;
	
	
	@DataBaseField("sal_agendarterca")
	private Boolean agendarTerca;
	
	@DataBaseField("sal_intervaloterca")
	private Integer intervaloTerca;
	
	@DataBaseField("sal_horainicialterca")
	@FieldTimeStamp
	private Date horaInicialTerca;
	
	@DataBaseField("sal_horafinalterca")
	@FieldTimeStamp
	private Date horaFinalTerca;
	
	@DataBaseField("sal_agendarquarta")
	private Boolean agendarQuarta;
	
	@DataBaseField("sal_intervaloquarta")
	private Integer intervaloQuarta;
	
	@DataBaseField("sal_horainicialquarta")
	@FieldTimeStamp
	private Date horaInicialQuarta;
	
	@DataBaseField("sal_horafinalquarta")
	@FieldTimeStamp
	private Date horaFinalQuarta;
	
	@DataBaseField("sal_agendarquinta")
	private Boolean agendarQuinta;
	
	@DataBaseField("sal_intervaloquinta")
	private Integer intervaloQuinta;
	
	@DataBaseField("sal_horainicialquinta")
	@FieldTimeStamp
	private Date horaInicialQuinta;
	
	@DataBaseField("sal_horafinalquinta")
	@FieldTimeStamp
	private Date horaFinalQuinta;
	
	@DataBaseField("sal_agendarsexta")
	private Boolean agendarSexta;
	
	@DataBaseField("sal_intervalosexta")
	private Integer intervaloSexta;
	
	@DataBaseField("sal_horainicialsexta")
	@FieldTimeStamp
	private Date horaInicialSexta;
	
	@DataBaseField("sal_horafinalsexta")
	@FieldTimeStamp
	private Date horaFinalSexta;
	
	@DataBaseField("sal_agendarsabado")
	private Boolean agendarSabado;
	
	@DataBaseField("sal_intervalosabado")
	private Integer intervaloSabado;
	
	@DataBaseField("sal_horainicialsabado")
	@FieldTimeStamp
	private Date horaInicialSabado;
	
	@DataBaseField("sal_horafinalsabado")
	@FieldTimeStamp
	private Date horaFinalSabado;
	
	/**
	 * The constructor sets this to false. Like the other constructor defaults, that assignment
	 * bypasses the setter, so it is not reported as a change.
	 */
	@DataBaseField("sal_inativa")
	private Boolean inativa;
	
	/**
	 * General opening window for the room. It pairs with the per-day windows, whose selection is
	 * governed by utilizarHorariosDiferenciados.
	 */
	@DataBaseField("sal_horainicialpadrao")
	@FieldTimeStamp
	private Date horaInicialPadrao;
	
	@DataBaseField("sal_horafinalpadrao")
	@FieldTimeStamp
	private Date horaFinalPadrao;
	
	/**
	 * The field initializer sets this to false without calling addCampoAlterado. A new bean
	 * therefore reports no change here until the setter runs.
	 */
	@DataBaseField("sal_utilizarhorarios")
	private Boolean utilizarHorariosDiferenciados = false;
	
	/**
	 * Starts as false through the initializer, but the setter accepts null. getApresentarContador
	 * hides that null, and toVO does not.
	 */
	@DataBaseField("sal_apresentarcontador")
	private Boolean apresentarContador = false;
	
	
	/**
	 * General lunch-break window. The seven day-specific lunch windows that follow are stored
	 * separately and default to null.
	 */
	@DataBaseField("sal_horaalmocoinicio")
	@FieldTimeStamp
	private Date horaInicialAlmocoPadrao;
	
	@DataBaseField("sal_horaalmocofinal")
	@FieldTimeStamp
	private Date horaFinalAlmocoPadrao;
	
	@DataBaseField("sal_horaalmocoinicialdomingo")
	@FieldTimeStamp
	private Date horaInicialAlmocoDomingo;
	
	@DataBaseField("sal_horaalmocofinaldomingo")
	@FieldTimeStamp
	private Date horaFinalAlmocoDomingo;
	
	/**
	 * This is the only column string in the class written with an uppercase letter. Keep it
	 * exactly as written when matching it against the schema.
	 */
	@DataBaseField("sal_horaalmocoinicialSegunda")
	@FieldTimeStamp
	private Date horaInicialAlmocoSegunda;
	
	@DataBaseField("sal_horaalmocofinalsegunda")
	@FieldTimeStamp
	private Date horaFinalAlmocoSegunda;
	
	@DataBaseField("sal_horaalmocoinicialterca")
	@FieldTimeStamp
	private Date horaInicialAlmocoTerca;
	
	@DataBaseField("sal_horaalmocofinalterca")
	@FieldTimeStamp
	private Date horaFinalAlmocoTerca;
	
	@DataBaseField("sal_horaalmocoinicialquarta")
	@FieldTimeStamp
	private Date horaInicialAlmocoQuarta;
	
	@DataBaseField("sal_horaalmocofinalquarta")
	@FieldTimeStamp
	private Date horaFinalAlmocoQuarta;
	
	@DataBaseField("sal_horaalmocoinicialquinta")
	@FieldTimeStamp
	private Date horaInicialAlmocoQuinta;
	
	@DataBaseField("sal_horaalmocofinalquinta")
	@FieldTimeStamp
	private Date horaFinalAlmocoQuinta;
	
	@DataBaseField("sal_horaalmocoinicialsexta")
	@FieldTimeStamp
	private Date horaInicialAlmocoSexta;
	
	@DataBaseField("sal_horaalmocofinalsexta")
	@FieldTimeStamp
	private Date horaFinalAlmocoSexta;
	
	@DataBaseField("sal_horaalmocoinicialsabado")
	@FieldTimeStamp
	private Date horaInicialAlmocoSabado;
	
	@DataBaseField("sal_horaalmocofinalsabado")
	@FieldTimeStamp
	private Date horaFinalAlmocoSabado;
	
	
	/**
	 * Sets inativa and all seven day flags to false by direct field writes. Because of this,
	 * Boolean getters for these fields return false rather than null on a new bean, and none of
	 * them is reported through addCampoAlterado.
	 */
	public SalaAtendimentoBean() {
		this.inativa = false;
		
		agendarDomingo = false;
		agendarSegunda = false;
		agendarTerca = false;
		agendarQuarta = false;
		agendarQuinta = false;
		agendarSexta = false;
		agendarSabado = false;
	}

	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Every setter follows this order: assign the field, then report the field name. The name must
	 * be spelled like the field, for example "filial" and not "fil_codigo".
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		this.addCampoAlterado("descricao");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	/**
	 * Copies only four values into the value object: filial, descricao, codigo and
	 * apresentarContador. The interval, schedule, lunch and inativa fields are not carried, so
	 * code that needs them must keep the bean. The same filial reference is handed to setFilial.
	 */
	@Override
	public AbstractThreadVO toVO() {
		SalaAtendimentoVO sala =  new SalaAtendimentoVO();
		sala.setFilial(this.filial);
		sala.setDescricao(this.descricao);
		sala.setCodigo(this.codigo);
		// Reads the field directly instead of getApresentarContador. If
		// setApresentarContador(null) was called, the value object receives null rather than
		// false.
		sala.setApresentarContador(this.apresentarContador);
		return sala;
	}

	public Integer getQtdeColetadores() {
		return qtdeColetadores;
	}

	public void setQtdeColetadores(Integer qtdeColetadores) {
		this.qtdeColetadores = qtdeColetadores;
		this.addCampoAlterado("qtdeColetadores");
	}

	public Integer getIntervaloPadrao() {
		return intervaloPadrao;
	}
	/**
	 * Accepts null and any integer. No range or sign check is made here.
	 */
	public void setIntervaloPadrao(Integer intervaloPadrao) {
		this.intervaloPadrao = intervaloPadrao;
		this.addCampoAlterado("intervaloPadrao");
	}

	public Boolean getAgendarDomingo() {
		return agendarDomingo;
	}

	/**
	 * A null argument replaces the constructor's false, and getAgendarDomingo then returns null.
	 * Callers unboxing the result should allow for that.
	 */
	public void setAgendarDomingo(Boolean agendarDomingo) {
		this.agendarDomingo = agendarDomingo;
		this.addCampoAlterado("agendarDomingo");
	}

	public Integer getIntervaloDomingo() {
		return intervaloDomingo;
	}

	public void setIntervaloDomingo(Integer intervaloDomingo) {
		this.intervaloDomingo = intervaloDomingo;
		this.addCampoAlterado("intervaloDomingo");
	}

	public Date getHoraInicialDomingo() {
		return horaInicialDomingo;
	}

	/**
	 * Stores the Date reference exactly as given. Any later mutation of that Date object by the
	 * caller changes this field without a new change report.
	 */
	public void setHoraInicialDomingo(Date horaInicialDomingo) {
		this.horaInicialDomingo = horaInicialDomingo;
		this.addCampoAlterado("horaInicialDomingo");
	}

	public Date getHoraFinalDomingo() {
		return horaFinalDomingo;
	}

	public void setHoraFinalDomingo(Date horaFinalDomingo) {
		this.horaFinalDomingo = horaFinalDomingo;
		this.addCampoAlterado("horaFinalDomingo");
	}

	public Boolean getAgendarSegunda() {
		return agendarSegunda;
	}

	/**
	 * Same store-then-report order as the other setters. The blank line after it has no effect.
	 */
	public void setAgendarSegunda(Boolean agendarSegunda) {
		this.agendarSegunda = agendarSegunda;
		this.addCampoAlterado("agendarSegunda");
		
	}

	public Integer getIntervaloSegunda() {
		return intervaloSegunda;
	}

	public void setIntervaloSegunda(Integer intervaloSegunda) {
		this.intervaloSegunda = intervaloSegunda;
		this.addCampoAlterado("intervaloSegunda");
	}

	public Date getHoraInicialSegunda() {
		return horaInicialSegunda;
	}

	public void setHoraInicialSegunda(Date horaInicialSegunda) {
		this.horaInicialSegunda = horaInicialSegunda;
		this.addCampoAlterado("horaInicialSegunda");
	}

	public Date getHoraFinalSegunda() {
		return horaFinalSegunda;
	}

	public void setHoraFinalSegunda(Date horaFinalSegunda) {
		this.horaFinalSegunda = horaFinalSegunda;
		this.addCampoAlterado("horaFinalSegunda");
	}

	public Boolean getAgendarTerca() {
		return agendarTerca;
	}

	public void setAgendarTerca(Boolean agendarTerca) {
		this.agendarTerca = agendarTerca;
		this.addCampoAlterado("agendarTerca");
	}

	public Integer getIntervaloTerca() {
		return intervaloTerca;
	}

	public void setIntervaloTerca(Integer intervaloTerca) {
		this.intervaloTerca = intervaloTerca;
		this.addCampoAlterado("intervaloTerca");
	}

	public Date getHoraInicialTerca() {
		return horaInicialTerca;
	}

	public void setHoraInicialTerca(Date horaInicialTerca) {
		this.horaInicialTerca = horaInicialTerca;
		this.addCampoAlterado("horaInicialTerca");
	}

	public Date getHoraFinalTerca() {
		return horaFinalTerca;
	}

	public void setHoraFinalTerca(Date horaFinalTerca) {
		this.horaFinalTerca = horaFinalTerca;
		this.addCampoAlterado("horaFinalTerca");
	}

	public Boolean getAgendarQuarta() {
		return agendarQuarta;
	}

	public void setAgendarQuarta(Boolean agendarQuarta) {
		this.agendarQuarta = agendarQuarta;
		this.addCampoAlterado("agendarQuarta");
	}

	public Integer getIntervaloQuarta() {
		return intervaloQuarta;
	}

	public void setIntervaloQuarta(Integer intervaloQuarta) {
		this.intervaloQuarta = intervaloQuarta;
		this.addCampoAlterado("intervaloQuarta");
	}

	public Date getHoraInicialQuarta() {
		return horaInicialQuarta;
	}

	public void setHoraInicialQuarta(Date horaInicialQuarta) {
		this.horaInicialQuarta = horaInicialQuarta;
		this.addCampoAlterado("horaInicialQuarta");
	}

	public Date getHoraFinalQuarta() {
		return horaFinalQuarta;
	}

	public void setHoraFinalQuarta(Date horaFinalQuarta) {
		this.horaFinalQuarta = horaFinalQuarta;
		this.addCampoAlterado("horaFinalQuarta");
	}

	public Boolean getAgendarQuinta() {
		return agendarQuinta;
	}

	public void setAgendarQuinta(Boolean agendarQuinta) {
		this.agendarQuinta = agendarQuinta;
		this.addCampoAlterado("agendarQuinta");
	}

	public Integer getIntervaloQuinta() {
		return intervaloQuinta;
	}

	public void setIntervaloQuinta(Integer intervaloQuinta) {
		this.intervaloQuinta = intervaloQuinta;
		this.addCampoAlterado("intervaloQuinta");
	}

	public Date getHoraInicialQuinta() {
		return horaInicialQuinta;
	}

	public void setHoraInicialQuinta(Date horaInicialQuinta) {
		this.horaInicialQuinta = horaInicialQuinta;
		this.addCampoAlterado("horaInicialQuinta");
	}

	public Date getHoraFinalQuinta() {
		return horaFinalQuinta;
	}

	public void setHoraFinalQuinta(Date horaFinalQuinta) {
		this.horaFinalQuinta = horaFinalQuinta;
		this.addCampoAlterado("horaFinalQuinta");
	}

	public Boolean getAgendarSexta() {
		return agendarSexta;
	}

	public void setAgendarSexta(Boolean agendarSexta) {
		this.agendarSexta = agendarSexta;
		this.addCampoAlterado("agendarSexta");
	}

	public Integer getIntervaloSexta() {
		return intervaloSexta;
	}

	public void setIntervaloSexta(Integer intervaloSexta) {
		this.intervaloSexta = intervaloSexta;
		this.addCampoAlterado("intervaloSexta");
	}

	public Date getHoraInicialSexta() {
		return horaInicialSexta;
	}

	public void setHoraInicialSexta(Date horaInicialSexta) {
		this.horaInicialSexta = horaInicialSexta;
		this.addCampoAlterado("horaInicialSexta");
	}

	public Date getHoraFinalSexta() {
		return horaFinalSexta;
	}

	public void setHoraFinalSexta(Date horaFinalSexta) {
		this.horaFinalSexta = horaFinalSexta;
		this.addCampoAlterado("horaFinalSexta");
	}

	public Boolean getAgendarSabado() {
		return agendarSabado;
	}

	public void setAgendarSabado(Boolean agendarSabado) {
		this.agendarSabado = agendarSabado;
		this.addCampoAlterado("agendarSabado");
	}

	public Integer getIntervaloSabado() {
		return intervaloSabado;
	}

	public void setIntervaloSabado(Integer intervaloSabado) {
		this.intervaloSabado = intervaloSabado;
		this.addCampoAlterado("intervaloSabado");
	}

	public Date getHoraInicialSabado() {
		return horaInicialSabado;
	}

	public void setHoraInicialSabado(Date horaInicialSabado) {
		this.horaInicialSabado = horaInicialSabado;
		this.addCampoAlterado("horaInicialSabado");
	}

	public Date getHoraFinalSabado() {
		return horaFinalSabado;
	}

	public void setHoraFinalSabado(Date horaFinalSabado) {
		this.horaFinalSabado = horaFinalSabado;
		this.addCampoAlterado("horaFinalSabado");
	}

	public Boolean getInativa() {
		return inativa;
	}

	/**
	 * Accepts null, which replaces the constructor's false. getInativa then returns null.
	 */
	public void setInativa(Boolean inativa) {
		this.inativa = inativa;
		this.addCampoAlterado("inativa");
	}

	public Date getHoraInicialPadrao() {
		return horaInicialPadrao;
	}

	public void setHoraInicialPadrao(Date horaInicialPadrao) {
		this.horaInicialPadrao = horaInicialPadrao;
		this.addCampoAlterado("horaInicialPadrao");
	}

	public Date getHoraFinalPadrao() {
		return horaFinalPadrao;
	}

	public void setHoraFinalPadrao(Date horaFinalPadrao) {
		this.horaFinalPadrao = horaFinalPadrao;
		this.addCampoAlterado("horaFinalPadrao");
	}

	public Boolean getUtilizarHorariosDiferenciados() {
		return utilizarHorariosDiferenciados;
	}

	/**
	 * Turns the per-day windows on or off as a group. A null argument is stored as is, unlike the
	 * getter of apresentarContador, which converts null to false.
	 */
	public void setUtilizarHorariosDiferenciados(
			Boolean utilizarHorariosDiferenciados) {
		this.utilizarHorariosDiferenciados = utilizarHorariosDiferenciados;
		this.addCampoAlterado("utilizarHorariosDiferenciados");
	}

	/**
	 * Returns the description text unchanged, so any place that renders the bean as text shows
	 * descricao, or null when it is unset.
	 */
	@Override
	public String toString() {
		return descricao;
	}

	/**
	 * Null-safe read: a stored null comes back as false. For example, after
	 * setApresentarContador(null), this returns false while the field still holds null.
	 */
	public Boolean getApresentarContador() {
		return (apresentarContador == null ? false : apresentarContador);
	}

	public void setApresentarContador(Boolean apresentarContador) {
		this.apresentarContador = apresentarContador;
		addCampoAlterado("apresentarContador");
	}

	public Date getHoraInicialAlmocoPadrao() {
		return horaInicialAlmocoPadrao;
	}

	public void setHoraInicialAlmocoPadrao(Date horaInicialAlmocoPadrao) {
		this.horaInicialAlmocoPadrao = horaInicialAlmocoPadrao;
		addCampoAlterado("horaInicialAlmocoPadrao");
	}

	public Date getHoraFinalAlmocoPadrao() {
		return horaFinalAlmocoPadrao;
	}

	/**
	 * From here on, setters call addCampoAlterado without this., but the effect is the same
	 * inherited call.
	 */
	public void setHoraFinalAlmocoPadrao(Date horaFinalAlmocoPadrao) {
		this.horaFinalAlmocoPadrao = horaFinalAlmocoPadrao;
		addCampoAlterado("horaFinalAlmocoPadrao");
	}

	public Date getHoraInicialAlmocoDomingo() {
		return horaInicialAlmocoDomingo;
	}

	public void setHoraInicialAlmocoDomingo(Date horaInicialAlmocoDomingo) {
		this.horaInicialAlmocoDomingo = horaInicialAlmocoDomingo;
		addCampoAlterado("horaInicialAlmocoDomingo");
	}

	public Date getHoraFinalAlmocoDomingo() {
		return horaFinalAlmocoDomingo;
	}

	public void setHoraFinalAlmocoDomingo(Date horaFinalAlmocoDomingo) {
		this.horaFinalAlmocoDomingo = horaFinalAlmocoDomingo;
		addCampoAlterado("horaFinalAlmocoDomingo");
	}

	public Date getHoraInicialAlmocoSegunda() {
		return horaInicialAlmocoSegunda;
	}

	public void setHoraInicialAlmocoSegunda(Date horaInicialAlmocoSegunda) {
		this.horaInicialAlmocoSegunda = horaInicialAlmocoSegunda;
		addCampoAlterado("horaInicialAlmocoSegunda");
	}

	public Date getHoraFinalAlmocoSegunda() {
		return horaFinalAlmocoSegunda;
	}

	public void setHoraFinalAlmocoSegunda(Date horaFinalAlmocoSegunda) {
		this.horaFinalAlmocoSegunda = horaFinalAlmocoSegunda;
		addCampoAlterado("horaFinalAlmocoSegunda");
	}

	public Date getHoraInicialAlmocoTerca() {
		return horaInicialAlmocoTerca;
	}

	public void setHoraInicialAlmocoTerca(Date horaInicialAlmocoTerca) {
		this.horaInicialAlmocoTerca = horaInicialAlmocoTerca;
		addCampoAlterado("horaInicialAlmocoTerca");
	}

	public Date getHoraFinalAlmocoTerca() {
		return horaFinalAlmocoTerca;
	}

	public void setHoraFinalAlmocoTerca(Date horaFinalAlmocoTerca) {
		this.horaFinalAlmocoTerca = horaFinalAlmocoTerca;
		addCampoAlterado("horaFinalAlmocoTerca");
	}

	public Date getHoraInicialAlmocoQuarta() {
		return horaInicialAlmocoQuarta;
	}

	public void setHoraInicialAlmocoQuarta(Date horaInicialAlmocoQuarta) {
		this.horaInicialAlmocoQuarta = horaInicialAlmocoQuarta;
		addCampoAlterado("horaInicialAlmocoQuarta");
	}

	public Date getHoraFinalAlmocoQuarta() {
		return horaFinalAlmocoQuarta;
	}

	public void setHoraFinalAlmocoQuarta(Date horaFinalAlmocoQuarta) {
		this.horaFinalAlmocoQuarta = horaFinalAlmocoQuarta;
		addCampoAlterado("horaFinalAlmocoQuarta");
	}

	public Date getHoraInicialAlmocoQuinta() {
		return horaInicialAlmocoQuinta;
	}

	public void setHoraInicialAlmocoQuinta(Date horaInicialAlmocoQuinta) {
		this.horaInicialAlmocoQuinta = horaInicialAlmocoQuinta;
		addCampoAlterado("horaInicialAlmocoQuinta");
	}

	public Date getHoraFinalAlmocoQuinta() {
		return horaFinalAlmocoQuinta;
	}

	public void setHoraFinalAlmocoQuinta(Date horaFinalAlmocoQuinta) {
		this.horaFinalAlmocoQuinta = horaFinalAlmocoQuinta;
		addCampoAlterado("horaFinalAlmocoQuinta");
	}

	public Date getHoraInicialAlmocoSexta() {
		return horaInicialAlmocoSexta;
	}

	public void setHoraInicialAlmocoSexta(Date horaInicialAlmocoSexta) {
		this.horaInicialAlmocoSexta = horaInicialAlmocoSexta;
		addCampoAlterado("horaInicialAlmocoSexta");
	}

	public Date getHoraFinalAlmocoSexta() {
		return horaFinalAlmocoSexta;
	}

	public void setHoraFinalAlmocoSexta(Date horaFinalAlmocoSexta) {
		this.horaFinalAlmocoSexta = horaFinalAlmocoSexta;
		addCampoAlterado("horaFinalAlmocoSexta");
	}

	public Date getHoraInicialAlmocoSabado() {
		return horaInicialAlmocoSabado;
	}

	public void setHoraInicialAlmocoSabado(Date horaInicialAlmocoSabado) {
		this.horaInicialAlmocoSabado = horaInicialAlmocoSabado;
		addCampoAlterado("horaInicialAlmocoSabado");
	}

	public Date getHoraFinalAlmocoSabado() {
		return horaFinalAlmocoSabado;
	}

	public void setHoraFinalAlmocoSabado(Date horaFinalAlmocoSabado) {
		this.horaFinalAlmocoSabado = horaFinalAlmocoSabado;
		addCampoAlterado("horaFinalAlmocoSabado");
	}


	/**
	 * Key-based equality. The result is true only when both branch codes and both room codes are
	 * non-null and equal. For example, branch 3 and room 7 on both sides gives true. If either
	 * codigo is null, the result is false, even when obj is this same instance. hashCode is not
	 * overridden in this class.
	 */
	@Override
	public boolean equals(Object obj) {
		// A subclass instance passes the instanceof test, so a subclass bean with the same keys
		// compares equal.
		if(obj==null || !(obj instanceof SalaAtendimentoBean)){
			return false;
		}else{
			SalaAtendimentoBean aux = (SalaAtendimentoBean) obj;
			// Every null check comes before the intValue calls that depend on it, so a missing
			// filial, a missing branch code or a missing codigo yields false instead of a
			// NullPointerException. Comparing with intValue() checks numeric values, not Integer
			// identity.
			if(		aux.getFilial()!=null && aux.getFilial().getCodigo()!=null &&
					this.filial!=null && this.filial.getCodigo()!=null &&
					this.filial.getCodigo().intValue()==aux.getFilial().getCodigo().intValue() &&
					aux.getCodigo() !=null && this.codigo !=null &&
					aux.getCodigo().intValue()==this.codigo.intValue()){
				return true;
			}else{
				return false;
			}
		}
	}
	
}
