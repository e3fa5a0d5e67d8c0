/*
 * Draws count numbers from min to max inclusive by taking random values out of a shrinking pool,
 * which refills once every value is used. For count 5 over 1..3, the first three results are a
 * permutation of 1, 2, 3 and the last two repeat values.
 */
package gold.dialog;

import java.util.Random;

public class NumberShuffler {

	int min;
	int max;

	public NumberShuffler(int min, int max) {
		super();

		this.max = max;
		this.min = min;

	}

	public int[] shufle(int count) {

		// Needs max >= min when count is positive, since an empty pool makes nextInt fail.
		int nums[] = new int[max - min + 1];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = min + i;
		}

		Shuffeler shuff = new Shuffeler(nums);

		int res[] = new int[count];

		for (int i = 0; i < res.length; i++) {

			res[i] = shuff.next();

		}

		return res;

	}

	private static void swap(int arr[], int i, int j) {
		int tmp = arr[i];
		arr[i] = arr[j];
		arr[j] = tmp;
	}

	private class Shuffeler {
		private int data[];
		private int curr;

		public Shuffeler(int data[]) {
			this.data = data;
			this.curr = data.length;
		}

		private int next() {

			// Each Random gets its own seed, so picks in the same millisecond differ.
			Random r = new Random();
			int ind = r.nextInt(curr);
			int res = data[ind];

			// Moving the pick to index curr - 1 and shrinking curr keeps drawn values out of later
			// picks in this pass.
			swap(data, ind, curr - 1);
			curr--;

			if (curr == 0) {
				curr = data.length;
			}

			return res;

		}
	}

}
