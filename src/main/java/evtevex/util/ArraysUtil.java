/*
 * Static helpers that build new arrays by inserting, concatenating, merging, slicing and removing,
 * plus searches, a swap and grouping of indices into ranges. Generic results are created with
 * Array.newInstance from the first array's component type, so a String[] input gives a String[]
 * result, and an element of b that cannot be stored in that type fails with ArrayStoreException.
 * For bad positions, inserir throws, while most of the other helpers return null.
 */
package evtevex.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

public class ArraysUtil {
	
	/**
	 * Example: a={A,B,C}, b={X,Y}, pos=1 gives {A,X,Y,B,C}; pos equal to a.length appends b.
	 */
	public static <T> T[] inserir(T[] a, T[] b, int pos) {
		if (pos < 0 || pos > a.length) {
			throw new ArrayIndexOutOfBoundsException("A posição " + pos + " está fora dos limites do array.");
		}
		T[] res = (T[]) Array.newInstance(a.getClass().getComponentType(), a.length + b.length);
		System.arraycopy(a, 0, res, 0, pos);
		System.arraycopy(b, 0, res, pos, b.length);
		System.arraycopy(a, pos, res, pos + b.length, a.length - pos);
		return res;
	}
	
	public static <T> T[] concatenar(T[] a, T[] b) {
		T[] res = (T[]) Array.newInstance(a.getClass().getComponentType(), a.length + b.length);
		System.arraycopy(a, 0, res, 0, a.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}

	/**
	 * Returns the elements of a followed by those of b; neither argument is changed.
	 */
	public static int[] concatenar(int[] a, int[] b) {
		int[] auxA, auxB, novo;
		auxA = a.clone();
		auxB = b.clone();
		novo = new int[auxA.length + auxB.length];
		int j = 0;
		int i = 0;
		while (i < auxA.length) {
			novo[j] = auxA[i];
			i++;
			j++;
		}
		int indiceB = 0;
		while (indiceB < auxB.length) {
			novo[j] = auxB[indiceB];
			indiceB++;
			j++;
		}
		return novo;
	}

	/**
	 * Only the first array is checked for null. An empty argument list or a null first array
	 * raises the Exception.
	 */
	public static byte[] concatenarVariosArraysByte(byte[]... a) throws Exception {
		if (a.length > 0 && a[0] != null) {
			int tamanhoNovo = 0;
			for (byte[] t : a) {
				tamanhoNovo += t.length;
			}
			byte[] res = new byte[tamanhoNovo];
			int i = 0;
			for (byte[] t : a) {
				for (int j = 0; j < t.length; j++) {
					res[i++] = t[j];
				}
			}
			return res;
		} else {
			throw new Exception("Conversão incorreto no tipo do array");
		}
	}

	public static <T> T[] concatenarVarios(T[]... a) throws Exception {
		if (a.length > 0 && a[0] != null) {
			int tamanhoNovo = 0;
			for (T[] t : a) {
				tamanhoNovo += t.length;
			}
			// The component type comes from the first array alone.
			T[] res = (T[]) Array.newInstance(a[0].getClass().getComponentType(), tamanhoNovo);
			// reused as the write position in res
			tamanhoNovo = 0;
			for (T[] t : a) {
				System.arraycopy(t, 0, res, tamanhoNovo, t.length);
				tamanhoNovo += t.length;
			}
			return res;
		} else {
			throw new Exception("Conversão incorreta no tipo do array");
		}
	}

	/**
	 * Appends the elements of b that are missing from a. contem resolves to the Object[] overload,
	 * which compares by reference (==), not equals. Example: a={x,y}, b={y,z} with the same y
	 * object gives {x,y,z}. An element of b that is missing from a is added each time it occurs in
	 * b.
	 */
	public static <T> T[] unir(T[] a, T[] b) {
		T[] res;
		int pos = a.length;
		int tam = a.length;
		for (int i = 0; i < b.length; i++) {
			if (!contem(a, b[i])) {
				tam++;
			}
		}
		res = (T[]) Array.newInstance(a.getClass().getComponentType(), tam);
		System.arraycopy(a, 0, res, 0, a.length);
		for (int i = 0; i < b.length; i++) {
			if (!contem(a, b[i])) {
				res[pos++] = b[i];
			}
		}
		return res;
	}

	/**
	 * Both ends are inclusive: posIni=1, posFim=2 on a length-4 array gives two elements.
	 */
	public static <T> T[] subArray(T[] a, int posIni, int posFim) {
		if (a == null || posIni > posFim || posIni < 0 || posFim >= a.length) {
			return null;
		}
		T[] sub = (T[]) Array.newInstance(a.getClass().getComponentType(), posFim - posIni + 1);
		System.arraycopy(a, posIni, sub, 0, posFim - posIni + 1);
		return sub;
	}

	/**
	 * Takes qtde elements starting at posIni; a count that would run past the end returns null.
	 */
	public static byte[] subArrayByte(byte[] a, int posIni, int qtde) {
		if (a == null || posIni < 0 || qtde <= 0 || posIni + qtde - 1 >= a.length) {
			return null;
		}
		byte[] sub = new byte[qtde];
		int j =  0;
		for (int i = posIni; i < posIni + qtde; i++) {
			sub[j++] = a[i];
		}
		return sub;
	}

	public static <T> T[] remover(T[] a, int pos) {
		if (a == null || pos < 0 || pos >= a.length) {
			return null;
		}
		T[] tmp = (T[]) Array.newInstance(a.getClass().getComponentType(), a.length - 1);
		System.arraycopy(a, 0, tmp, 0, pos);
		System.arraycopy(a, pos + 1, tmp, pos, (a.length - pos - 1));
		return tmp;
	}
	
	/**
	 * Removes the inclusive range. Example: length 5 with 1..3 gives size 5-3+1-1=2, namely
	 * {a0,a4}.
	 */
	public static <T> T[] remover(T[] a, int posIni, int posFin) {
		if (a == null || posIni < 0 || posIni > posFin || posFin >= a.length) {
			return null;
		}
		T[] tmp = (T[]) Array.newInstance(a.getClass().getComponentType(), (a.length - posFin) + posIni - 1);
		System.arraycopy(a, 0, tmp, 0, posIni);
		System.arraycopy(a, posFin + 1, tmp, posIni, a.length - posFin - 1);
		return tmp;
	}

	/**
	 * Sorts the caller's pos array in place. Duplicate or out-of-range positions return null.
	 * Example: length 6 with pos {4,1} gives sorted {1,4} and the result {a0,a2,a3,a5}.
	 */
	public static <T> T[] remover(T[] a, int[] pos) {
		if (a == null || pos == null || pos.length <= 0 || pos.length > a.length) {
			return null;
		}
		// A single element can only be removed at position 0, which gives an empty array.
		if (a.length == 1) {
			if (pos[0] == 0) {
				return (T[]) Array.newInstance(a.getClass().getComponentType(), 0);
			} else {
				return null;
			}
		}
		Arrays.sort(pos);
		T[] tmp = (T[]) Array.newInstance(a.getClass().getComponentType(), a.length - pos.length);
		int cont = 0;
		int ult = pos.length - 1;
		for (int i = 0; i < pos.length; i++) {
			if (pos[i] < 0 || pos[i] >= a.length || (i > 0 && pos[i - 1] == pos[i])) {
				return null;
			}
			if (i == 0) {
				System.arraycopy(a, 0, tmp, 0, pos[i]);
			} else {
				// Before the increment, cont equals i-1, the number of removed slots before
				// pos[i-1], so the copy destination moves left by that amount.
				System.arraycopy(a, pos[i - 1] + 1, tmp, pos[i - 1] - cont++, pos[i] - pos[i - 1] - 1);
			}
		}
		// Copies the tail after the last removed position, shifted left by all earlier removals.
		System.arraycopy(a, pos[ult] + 1, tmp, pos[ult] - cont, a.length - pos[ult] - 1);
		return tmp;
	}
	
	public static boolean contem(Object[] a, Object o) {
		return ArraysUtil.indice(a, o) > -1;
	}
	
	public static boolean contem(String[] a, String o) {
		return ArraysUtil.indice(a, o) > -1;
	}
	
	public static boolean contem(String[] a, String o, boolean ignoreCase) {
		return ArraysUtil.indice(a, o, ignoreCase) > -1;
	}
	public static int indice(Object[] a, Object o) {
		return indice(a, o, 0);
	}
	
	/**
	 * Matches by reference, not equals, starting at index de.
	 */
	public static int indice(Object[] a, Object o, int de) {
		if (a != null) {
			for (int i = de; i < a.length; i++) {
				if (a[i] == o) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public static int indice(Object[] a, String s) {
		return indice(a, s, 0);
	}
	
	/**
	 * Only String elements can match, and the comparison ignores case.
	 */
	public static int indice(Object[] a, String s, int de) {
		if (a != null) {
			for (int i = de; i < a.length; i++) {
				if (a[i] instanceof String && a[i].toString().equalsIgnoreCase(s)) {
					return i;
				}
			}
		}
		return -1;
	}
	  
	public static int indice(String[] a, String o, int de, boolean ignoreCase) {
		if (a != null) {
			for (int i = de; i < a.length; i++) {
				if (ignoreCase) {
					if (a[i].equalsIgnoreCase(o)) {
						return i;
					}
				} else {
					if (a[i].equals(o)) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	public static int indice(String[] a, String o, boolean ignoreCase) {
		return indice(a, o, 0, ignoreCase);
	}
	
	/**
	 * Out-of-range indices are ignored without any error.
	 */
	public static void trocar(Object[] a, int i, int j) {
		if (i < 0 || j < 0 || i >= a.length || j >= a.length) {
			return;
		}
		Object o = a[i];
		a[i] = a[j];
		a[j] = o;
	}
	
	public static int[] getArrayIndexado(int tamanho) {
		if (tamanho < 0) {
			return null;
		}
		int[] array = new int[tamanho];
		for (int i = 0; i < array.length; i++) {
			array[i] = i;
		}
		return array;
	}

	/**
	 * Groups the sorted values into runs of consecutive numbers. Example: {5,1,2,3,7,8} gives
	 * {{1,3},{5,5},{7,8}}. Duplicates merge into one run. Any negative value, or an empty or null
	 * input, returns null. The input is cloned before sorting, so it is left unchanged.
	 */
	public static int[][] getIntervalos(int[] indices) {
		if (indices == null || indices.length <= 0 || !todosPositivos(indices)) {
			return null;
		}
		int[] tmp = indices.clone();
		Arrays.sort(tmp);
		ArrayList<int[]> array = new ArrayList<int[]>();
		int primeiro = -1;
		int ultimo = -1;
		for (int i = 0; i < tmp.length; i++) {
			// A gap larger than 1 closes the current run and starts a new one.
			if (primeiro == -1 || ultimo < tmp[i] - 1) {
				if (primeiro != -1) {
					array.add(new int[]{primeiro, ultimo});
				}
				ultimo = primeiro = tmp[i]; 
			} else {
				ultimo = tmp[i];
			}
			// Flushes the run that is still open after the last value.
			if (i == tmp.length - 1) {
				array.add(new int[]{primeiro, ultimo});
			}
		}
		return array.toArray(new int[array.size()][]);
	}
	
	private static boolean todosPositivos(int i[]) {
		for (int j : i) {
			if (j < 0) {
				return false;
			}
		}
		return true;
	}
	/**
	 * A null element fails with NullPointerException when it is unboxed.
	 */
	public static int[] toPrimitive(Integer[] integerArray) {
		int[] result = new int[integerArray.length];
		for (int i = 0; i < integerArray.length; i++) {
			result[i] = integerArray[i];
		}
		return result;
	}
}
